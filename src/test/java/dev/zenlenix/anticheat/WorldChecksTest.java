/*
 * Fires block damage, break, place and hotbar events for the world checks and asserts which ones a
 * check cancels, with prevention turned on in each test.
 */
package dev.zenlenix.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class WorldChecksTest extends ServerTestBase {

    private boolean breakCancelled(Block block) {
        return call(new BlockBreakEvent(block, player)).isCancelled();
    }

    private void hold(Material tool) {
        player.getInventory().setItemInMainHand(new ItemStack(tool));
    }

    @Test
    void fastBreakCancelsABreakQuickerThanTheEngineAllows() throws Exception {
        start("checks.world.fastbreak.prevent: true");
        Block stone = world.getBlockAt(2, 63, 0);
        // Damage and break come at once, with no time between them.
        call(new BlockDamageEvent(stone, player));
        assertTrue(breakCancelled(stone), "stone by hand takes seconds");

        Block dirt = world.getBlockAt(3, 63, 0);
        dirt.setType(Material.DIRT);
        hold(Material.DIAMOND_SHOVEL);
        call(new BlockDamageEvent(dirt, player));
        // 120 ms covers the two ticks, 100 ms, that the shovel needs on dirt.
        Thread.sleep(120);
        assertFalse(breakCancelled(dirt), "dirt with a shovel takes two ticks");

        Block slime = world.getBlockAt(4, 63, 0);
        slime.setType(Material.SLIME_BLOCK);
        // There is no pause here either, yet the break must stand.
        call(new BlockDamageEvent(slime, player));
        assertFalse(breakCancelled(slime), "a slime block breaks instantly");
    }

    @Test
    void nukerCancelsTheFifthBreakWithinTheWindow() throws Exception {
        start("checks.world.nuker.prevent: true");
        // Four breaks in immediate succession pass, and the fifth, with no pause before it, is
        // cancelled.
        for (int x = 0; x < 4; x++) {
            assertFalse(breakCancelled(world.getBlockAt(x, 63, 3)));
        }
        assertTrue(breakCancelled(world.getBlockAt(4, 63, 3)));
    }

    @Test
    void scaffoldCancelsRapidBridgingWithoutLookingDown() throws Exception {
        start("checks.world.scaffold.prevent: true", "checks.world.scaffold.alert-threshold: 1");
        Block underFeet = world.getBlockAt(0, 63, 0);
        // The same block under the player is placed repeatedly at pitch 0, looking straight ahead.
        // The first six placements go through, and the seventh is cancelled with a message naming
        // the 45° pitch it expects.
        for (int i = 0; i < 6; i++) {
            assertFalse(call(new BlockPlaceEvent(underFeet, player)).isCancelled());
        }
        assertTrue(call(new BlockPlaceEvent(underFeet, player)).isCancelled());
        assertTrue(staff.getMessages().stream().anyMatch(message -> message.contains("expected >= 45°")));

        // Pitch 80 points almost straight down, so the next placement passes.
        player.setLocation(new Location(world, 0.5, 64, 0.5, 0f, 80f));
        assertFalse(call(new BlockPlaceEvent(underFeet, player)).isCancelled(), "looking down is natural bridging");
    }

    @Test
    void autoToolCancelsABreakRightAfterSwitchingToThePreferredTool() throws Exception {
        start("checks.world.autotool.prevent: true");
        // Each slot change is recorded just before a stone break, and only the pickaxe, stone's
        // tool, gets its break cancelled.
        hold(Material.DIAMOND_SHOVEL);
        call(new PlayerItemHeldEvent(player, 1));
        assertFalse(breakCancelled(world.getBlockAt(0, 63, 5)), "a shovel is not stone's tool");

        hold(Material.DIAMOND_PICKAXE);
        call(new PlayerItemHeldEvent(player, 2));
        assertTrue(breakCancelled(world.getBlockAt(1, 63, 5)));
    }
}

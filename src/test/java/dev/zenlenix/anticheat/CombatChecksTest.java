/*
 * Drives the combat checks with damage and arm-swing events from a player at (0.5, 64, 0.5) facing
 * +z. It reads each outcome as a cancelled hit or a staff alert.
 */
package dev.zenlenix.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.papermc.paper.event.player.PlayerArmSwingEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;

class CombatChecksTest extends ServerTestBase {

    /**
     * Fires a melee hit by the player on the target and returns the same event, so callers can
     * read whether a listener cancelled it.
     */
    private EntityDamageByEntityEvent hit(LivingEntity target) {
        return call(new EntityDamageByEntityEvent(player, target, DamageCause.ENTITY_ATTACK));
    }

    @Test
    void reachCancelsAHitBeyondTheLimit() throws Exception {
        start("checks.combat.reach.prevent: true");
        // The near zombie stands two blocks ahead along z and the far one six, so the reach limit
        // must fall between those distances.
        LivingEntity near = world.spawnEntity(at(0.5, 64, 2.5), EntityType.ZOMBIE);
        LivingEntity far = world.spawnEntity(at(0.5, 64, 6.5), EntityType.ZOMBIE);

        assertFalse(hit(near).isCancelled());
        assertTrue(hit(far).isCancelled());
    }

    @Test
    void killAuraCancelsHitsOutOfViewOnASecondTargetOrThroughAWall() throws Exception {
        start("checks.combat.killaura.prevent: true");
        LivingEntity ahead = world.spawnEntity(at(0.5, 64, 2.5), EntityType.ZOMBIE);
        LivingEntity beside = world.spawnEntity(at(1.5, 64, 2.5), EntityType.ZOMBIE);

        assertFalse(hit(ahead).isCancelled(), "in view, alone, nothing between");

        // Yaw 180 turns the player to face -z, which puts the zombie at z 2.5 directly behind.
        player.setLocation(new Location(world, 0.5, 64, 0.5, 180f, 0f));
        assertTrue(hit(ahead).isCancelled(), "target behind the player");

        player.setLocation(at(0.5, 64, 0.5));
        assertTrue(hit(beside).isCancelled(), "two targets within the window");

        // The pause moves this hit out of the window that caught the second target, so the stone
        // at head height between player and zombie is the only reason left to cancel it.
        Thread.sleep(150);
        world.setType(0, 65, 1, Material.STONE);
        assertTrue(hit(ahead).isCancelled(), "a wall between");
    }

    @Test
    void autoClickerFlagsClickingFarAboveHumanSpeed() throws Exception {
        start();
        // Sixteen swings 20 ms apart come to roughly 50 clicks per second.
        for (int i = 0; i < 16; i++) {
            call(new PlayerArmSwingEvent(player));
            Thread.sleep(20);
        }
        assertTrue(alerted("autoclicker"));
    }
}

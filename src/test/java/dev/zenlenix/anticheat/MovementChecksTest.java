/*
 * Replays client moves through the server's movement path and checks which ones alert or are set
 * back, for each movement check and for the exemptions that keep legitimate moves quiet. Moves are
 * relative to the player's current spot on the stone floor whose top is y=64, and they carry the
 * client's own on-ground claim, so a move can report ground the floor does not give.
 */
package dev.zenlenix.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class MovementChecksTest extends ServerTestBase {

    @Test
    void speedFlagsMovesFarTooFastAlongTheFloor() throws Exception {
        start("checks.movement.speed.alert-threshold: 1");
        for (int x = -16; x <= 16; x++) {
            world.setType(x, 63, 0, Material.ICE);
        }
        player.setSprinting(true);
        move(0.2, 0, 0, true);
        // The eight airborne moves rise 0.2 four times and then fall 0.2 four times, ending at the
        // starting height after 3.6 blocks of travel.
        for (int i = 0; i < 8; i++) {
            move(0.45, i < 4 ? 0.2 : -0.2, 0, false);
        }
        assertFalse(alerted("speed"), "a sprint-jump keeps its speed on ice");

        // With the alert threshold at 1, four two-block ground moves must raise the alert that the
        // ice jump did not.
        speedFlags(4);
        assertTrue(alerted("speed"));
    }

    @Test
    void flyFlagsHoveringAfterALongStretchInTheAir() throws Exception {
        start();
        // Rising six blocks without ground and then making twenty level moves of 0.1 while still
        // airborne is a hover.
        move(0, 6, 0, false);
        for (int i = 0; i < 20; i++) {
            move(0.1, 0, 0, false);
        }
        assertTrue(alerted("fly"));
    }

    @Test
    void noFallDealsTheDodgedDamageOnlyForALandingInOpenAir() throws Exception {
        start("checks.movement.nofall.prevent: true");
        // Up six to y=70, then down one block per move, claiming ground only on the sixth move,
        // back on the floor at y=64.
        move(0, 6, 0, false);
        for (int i = 0; i < 6; i++) {
            move(0, -1, 0, i == 5);
        }
        assertEquals(20.0, player.getHealth(), "a real landing on the floor");

        // This time up ten to y=74 and seven moves down, so the ground claim at y=67 is three
        // blocks above the floor.
        move(0, 10, 0, false);
        for (int i = 0; i < 7; i++) {
            move(0, -1, 0, i == 6);
        }
        assertEquals(17.0, player.getHealth(), "6 blocks of fall, 3 of them free");

        // With the stone under x=0 removed, the -0.25 shift puts the player's centre at x=0.25
        // above the hole, while the 0.6-wide hitbox still overhangs the stone at x=-1.
        world.setType(0, 63, 0, Material.AIR);
        move(-0.25, 3, 0, false);
        for (int i = 0; i < 6; i++) {
            move(0, -1, 0, i == 5);
        }
        assertEquals(17.0, player.getHealth(), "a landing with the hitbox on the hole's edge");
    }

    @Test
    void jesusFlagsStandingOnDeepWaterButNotOnShallowWater() throws Exception {
        start("checks.movement.jesus.alert-threshold: 1");
        // Water fills the blocks at foot level from x 0 to 3, with stone still under it at y=63.
        for (int x = 0; x <= 3; x++) {
            world.setType(x, 64, 0, Material.WATER);
        }
        move(0.2, 0, 0, true);
        assertFalse(alerted("jesus"), "stone under the water");

        // Replacing that stone makes the water two blocks deep beneath the player's spot at x 0.9.
        world.setType(0, 63, 0, Material.WATER);
        move(0.2, 0, 0, true);
        assertTrue(alerted("jesus"));
    }

    @Test
    void phaseFlagsMovesThroughAWall() throws Exception {
        start();
        // The stone wall is two blocks thick at x=2 and x=3 and two blocks high, covering the
        // player's full height from z -2 to 2.
        for (int z = -2; z <= 2; z++) {
            for (int y = 64; y <= 65; y++) {
                world.setType(2, y, z, Material.STONE);
                world.setType(3, y, z, Material.STONE);
            }
        }
        // Each four-block move goes from x=0.5 to 4.5, past the wall, and back, so the player
        // crosses it four times in all.
        for (int i = 0; i < 2; i++) {
            move(4, 0, 0, true);
            move(-4, 0, 0, true);
        }
        assertTrue(alerted("phase"));
    }

    @Test
    void stepFlagsClimbingAFullBlockWithoutLeavingTheGround() throws Exception {
        start();
        // Each move rises one full block while still claiming ground.
        for (int i = 0; i < 4; i++) {
            move(0, 1, 0, true);
        }
        assertTrue(alerted("step"));
    }

    @Test
    void noSlowFlagsWalkingAtFullSpeedWhileUsingAnItem() throws Exception {
        start("checks.movement.noslow.alert-threshold: 1");
        player.setItemInUse(new ItemStack(Material.BOW));
        // A push of 0.6 horizontally covers the 0.5 move that follows, even with the bow in use.
        call(new PlayerVelocityEvent(player, new Vector(0.6, 0.3, 0)));
        move(0.5, 0, 0, true);
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 0));
        Thread.sleep(1000);
        move(0.16, 0, 0, true);
        assertFalse(alerted("noslow"), "knocked back, then under Speed I");

        // Four ground moves of 0.2, larger than the excused 0.16, must alert.
        for (int i = 0; i < 4; i++) {
            move(0.2, 0, 0, true);
        }
        assertTrue(alerted("noslow"));
    }

    @Test
    void graceWindowsVelocityAndExemptionsKeepLegitimateMovesQuiet() throws Exception {
        // Both grace windows last 200 ms, so each 250 ms sleep below ends the window opened before
        // it.
        start("checks.movement.speed.alert-threshold: 1", "checks.movement.speed.alert-cooldown-ms: 0",
                "grace.teleport-ms: 200", "grace.damage-ms: 200");
        LivingEntity zombie = world.spawnEntity(at(0.5, 64, -2.5), EntityType.ZOMBIE);

        // Creative mode exempts the first three-block move. The 1.5 move then fits within the
        // two-block push just applied, and the next three-block move falls within the teleport's
        // grace.
        player.setGameMode(GameMode.CREATIVE);
        move(3, 0, 0, true);
        player.setGameMode(GameMode.SURVIVAL);
        call(new PlayerVelocityEvent(player, new Vector(2, 0.4, 0)));
        move(1.5, 0, 0, true);
        player.teleport(at(0.5, 64, 0.5));
        move(3, 0, 0, true);
        Thread.sleep(250);
        // A melee hit from the zombie opens the damage grace after the teleport grace has run out.
        call(new EntityDamageByEntityEvent(zombie, player, DamageCause.ENTITY_ATTACK));
        move(3, 0, 0, true);
        assertFalse(alerted("speed"));

        Thread.sleep(250);
        call(new EntityDamageEvent(player, DamageCause.FALL));
        move(3, 0, 0, true);
        assertTrue(alerted("speed"), "grace over, and fall damage gives none");

        int shown = staff.getMessages().size();
        // With the check's bypass permission, the next too-fast move must not reach staff chat.
        player.addPermission("zenlenix.bypass.speed");
        move(3, 0, 0, true);
        assertEquals(shown, staff.getMessages().size());
    }

    @Test
    void aPreventedMoveIsSentBackToTheLastAcceptedGroundSpot() throws Exception {
        start("checks.movement.speed.prevent: true");
        move(0.2, 0, 0, true);
        Location accepted = player.getLocation();

        move(3, 0, 0, true);

        // Only x and z are compared, since the point is where along the floor the player is put
        // back.
        assertEquals(accepted.getX(), player.getLocation().getX());
        assertEquals(accepted.getZ(), player.getLocation().getZ());
    }
}

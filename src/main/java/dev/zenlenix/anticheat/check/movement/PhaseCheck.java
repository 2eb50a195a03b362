package dev.zenlenix.anticheat.check.movement;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * PhaseCheck.
 *
 * If a hack moves the player directly across solid blocks in a single
 * move, the legitimate collision resolver would have stopped them at
 * the first blocking surface. We approximate this by walking the
 * straight-line path between the last position and the new one in
 * small steps, and flag when enough intermediate samples land inside
 * occluding blocks.
 */
public class PhaseCheck extends Check {

    private static final double SAMPLE_INTERVAL = 0.2;
    private static final int MIN_SOLID_SAMPLES_TO_FLAG = 2;

    public PhaseCheck() {
        super("phase", CheckCategory.MOVEMENT);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager, Location from, Location to) {
        if (!shouldRun(player)) {
            return false;
        }
        // This check uses the movement grace flag rather than the exemption service used by the
        // other movement checks.
        if (data.isInMovementGrace()) {
            return false;
        }
        if (player.getGameMode() == GameMode.SPECTATOR) {
            // spectators are meant to pass through blocks
            return false;
        }
        if (player.isInsideVehicle()) {
            // vehicle moves are exempt
            return false;
        }
        // A null world or a move across worlds has no straight-line path to sample, so it is
        // skipped.
        if (from.getWorld() == null || to.getWorld() == null || !from.getWorld().equals(to.getWorld())) {
            return false;
        }

        double distance = from.toVector().distance(to.toVector());
        if (distance < 0.05) {
            return false;
        }

        // One metre gives 5 steps of 0.2 and 4 interior samples. Any move up to 0.4 gives at most
        // 2 steps and a single midpoint sample, so it can never reach the 2 samples needed to
        // flag.
        int steps = Math.max(2, (int) Math.ceil(distance / SAMPLE_INTERVAL));
        Vector step = to.toVector().subtract(from.toVector()).multiply(1.0 / steps);
        Location cursor = from.clone();

        int solidSamples = 0;
        // skip the start and end points since a player legitimately
        // starts and ends adjacent to blocks; the middle is what matters
        for (int i = 1; i < steps; i++) {
            cursor.add(step);
            Material type = cursor.getBlock().getType();
            // Only the block containing each sample point is read. Non-occluding blocks are not
            // counted.
            if (!type.isAir() && type.isOccluding()) {
                solidSamples++;
            }
        }

        if (solidSamples >= MIN_SOLID_SAMPLES_TO_FLAG) {
            String details = String.format(
                    "path crossed %d solid-block sample(s) over a %.2f block move", solidSamples, distance);
            violationManager.flag(player, this, data, details);
            return true;
        }
        return false;
    }
}

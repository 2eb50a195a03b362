package dev.zenlenix.anticheat.check.world;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Detects players breaking blocks faster than the engine allows.
 *
 * The expected break time is derived from
 * {@link Block#getBreakSpeed(Player)}. A break is flagged when it took
 * less than the expected time divided by {@code toleranceMultiplier}.
 */
public class FastBreakCheck extends Check {

    private double toleranceMultiplier = 1.4;

    public FastBreakCheck() {
        super("fastbreak", CheckCategory.WORLD);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        this.toleranceMultiplier = config.getDouble(
                "checks.world.fastbreak.tolerance-multiplier", 1.4);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager,
                            Block block) {
        if (!shouldRun(player)) return false;
        GameMode mode = player.getGameMode();

        // Creative and spectator are not checked
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) return false;

        long digStartedAt = data.getCurrentDigStartedAt();
        Location digLocation = data.getCurrentDigLocation();
        // A zero start time or a null location means no dig was recorded, so this break cannot be
        // timed.
        if (digStartedAt == 0 || digLocation == null) return false;

        // Validate that the digging target is the same block as the broken one
        if (!sameBlock(digLocation, block.getLocation())) return false;

        // Ask Bukkit for the break progress per tick
        float speedPerTick = block.getBreakSpeed(player);
        // Zero or negative progress cannot be turned into a tick count, because 1/speed would be
        // infinite or negative.
        if (speedPerTick <= 0f) return false;

        // Convert per-tick progress into expected ticks and milliseconds.
        // Progress of one or more per tick breaks the block instantly, in no ticks.
        double expectedTicks = speedPerTick >= 1f ? 0.0 : Math.ceil(1.0 / speedPerTick);
        // One server tick is 50 ms at 20 ticks per second.
        double expectedMillis = expectedTicks * 50.0;
        // A larger multiplier lowers the floor, and 1.0 demands the full engine time. With instant
        // breaks the floor is 0, so they never flag.
        double floorMillis = expectedMillis / toleranceMultiplier;

        long elapsedMillis = System.currentTimeMillis() - digStartedAt;

        if (elapsedMillis < floorMillis) {
            String details = String.format(
                    "broke %s in %dms (engine-expected ~%.0fms)",
                    block.getType().name(),
                    elapsedMillis,
                    expectedMillis
            );
            violationManager.flag(player, this, data, details);
            return true;
        }
        return false;
    }

    private boolean sameBlock(Location a, Location b) {
        // Locations without a world never match, so such a break is not timed.
        if (a.getWorld() == null || b.getWorld() == null) return false;
        if (!a.getWorld().equals(b.getWorld())) return false;
        return a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ();
    }
}

/*
 * Flags rapid block placement directly beneath the player while the player's view is not pitched
 * down far enough. Only placements at the block below the player's feet are recorded in
 * PlayerData. Each qualifying placement is counted against a time window. When the count exceeds
 * the limit, the current pitch decides whether to flag. Creative and spectator players are
 * skipped.
 */
package dev.zenlenix.anticheat.check.world;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Detects bridging behaviour: placing blocks directly under the player
 * in rapid succession without looking down far enough.
 */
public class ScaffoldCheck extends Check {

    private double minPitchWhileBridging = 45.0;
    private long   windowMs              = 600L;
    private int    maxBlocksInWindow     = 6;

    public ScaffoldCheck() {
        super("scaffold", CheckCategory.WORLD);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        this.minPitchWhileBridging = config.getDouble(
                "checks.world.scaffold.min-pitch-while-bridging", 45.0);
        this.windowMs = config.getLong("checks.world.scaffold.window-ms", 600L);
        this.maxBlocksInWindow = config.getInt(
                "checks.world.scaffold.max-blocks-in-window", 6);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager,
                            Block placedBlock) {
        if (!shouldRun(player)) return false;
        GameMode mode = player.getGameMode();
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) return false;

        // This is the block one below the block containing the player's location, the spot a
        // bridging player places into.
        Block belowFeet = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
        // Placements anywhere else return before being recorded, so they never add to the bridging
        // count.
        if (!isSamePosition(placedBlock.getLocation(), belowFeet.getLocation())) return false;

        long now = System.currentTimeMillis();
        // The placement is stored before counting, so it counts toward its own window; 20 is the
        // size argument given to the history call.
        data.recordPlacement(now, placedBlock.getLocation(), 20);

        int countInWindow = 0;
        // Placements share the BreakRecord type with breaks; only the timestamp is read here.
        for (PlayerData.BreakRecord record : data.getRecentPlacements()) {
            if (now - record.timestamp() <= windowMs) {
                countInWindow++;
            }
        }

        // With the defaults, the seventh qualifying placement within 600 ms gives 7 > 6 and
        // proceeds to the pitch test. Up to six placements never flag, whatever the pitch.
        if (countInWindow <= maxBlocksInWindow) return false;

        float pitch = player.getLocation().getPitch();
        // Bukkit pitch is 0 at the horizon and 90 looking straight down. For example, a pitch of
        // 30 is below the default 45, so the placement flags, while 60 passes.
        boolean lookingDownEnoughForNaturalBridging = pitch >= minPitchWhileBridging;

        if (!lookingDownEnoughForNaturalBridging) {
            String details = String.format(
                    "placed %d blocks under feet within %dms at pitch %.0f° (expected >= %.0f° for natural bridging)",
                    countInWindow, windowMs, pitch, minPitchWhileBridging
            );
            violationManager.flag(player, this, data, details);
            return true;
        }

        return false;
    }

    /**
     * Compares only world and whole-block coordinates, so fractional offsets within the same block
     * still match. A null world on either location counts as no match.
     */
    private boolean isSamePosition(Location a, Location b) {
        if (a.getWorld() == null || b.getWorld() == null) return false;
        if (!a.getWorld().equals(b.getWorld())) return false;
        return a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ();
    }
}

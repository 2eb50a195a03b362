/*
 * Counts how many of a player's recent block breaks fall within a sliding time window and flags
 * when that count exceeds the limit. Each break is first appended to PlayerData's break history,
 * then the history is scanned against the current time. Creative and spectator players are skipped
 * and nothing is recorded for them.
 */
package dev.zenlenix.anticheat.check.world;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Detects players breaking a large number of blocks in a very short window.
 */
public class NukerCheck extends Check {

    private long    windowMs           = 350L;
    private int     maxBlocksInWindow  = 4;

    public NukerCheck() {
        super("nuker", CheckCategory.WORLD);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        this.windowMs = config.getLong("checks.world.nuker.window-ms", 350L);
        this.maxBlocksInWindow = config.getInt("checks.world.nuker.max-blocks-in-window", 4);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager,
                            Block block) {
        if (!shouldRun(player)) return false;
        GameMode mode = player.getGameMode();
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) return false;

        long now = System.currentTimeMillis();
        // The break is recorded before counting, so the current break is included in its own
        // window; 20 is passed to the history call as its size argument.
        data.recordBreak(now, block.getLocation(), 20);

        int countInWindow = 0;
        for (PlayerData.BreakRecord record : data.getRecentBreaks()) {
            // The boundary is inclusive: a break exactly windowMs old still counts.
            if (now - record.timestamp() <= windowMs) {
                countInWindow++;
            }
        }

        // With the defaults, the fifth break within 350 ms gives a count of 5, which exceeds 4 and
        // flags. Each further break inside the window flags again.
        if (countInWindow > maxBlocksInWindow) {
            String details = String.format(
                    "broke %d blocks within %dms (limit %d)",
                    countInWindow, windowMs, maxBlocksInWindow
            );
            violationManager.flag(player, this, data, details);
            return true;
        }

        return false;
    }
}

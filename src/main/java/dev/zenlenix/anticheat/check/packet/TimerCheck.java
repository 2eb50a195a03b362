/*
 * Measures how fast a player's movement packets arrive and flags rates above a configured limit.
 * Each call stamps the current time into the player's arrival history in PlayerData. Once that
 * history holds at least historySize entries, the rate is the entry count divided by the time
 * since its first entry. Arrivals during a movement grace window are recorded but never evaluated.
 */
package dev.zenlenix.anticheat.check.packet;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import java.util.Deque;

import org.bukkit.entity.Player;

public class TimerCheck extends Check {

    private double maxPacketsPerSecond = 24.0;
    private int    historySize         = 40;

    public TimerCheck() {
        super("timer", CheckCategory.PACKET);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        this.maxPacketsPerSecond = config.getDouble(
                "checks.packet.timer.max-packets-per-second",
                24.0
        );
        this.historySize = config.getInt(
                "checks.packet.timer.history-size",
                40
        );
    }

    public void evaluate(Player player, PlayerData data,
                         ViolationManager violationManager) {
        long now = System.currentTimeMillis();

        // Inside a movement grace window the player is not evaluated,
        // but the arrival is still recorded so the history stays accurate.
        if (data.isInMovementGrace()) {
            // Recording before returning keeps the history continuous, so evaluation can resume
            // right after grace without refilling the window.
            data.recordPacketArrival(now, historySize);
            return;
        }

        data.recordPacketArrival(now, historySize);

        Deque<Long> recent = data.getRecentPacketArrivals();
        if (recent.size() < historySize) {
            // Wait until we have a full window of samples
            return;
        }

        long windowStart = recent.peekFirst();
        long windowSizeMs = now - windowStart;
        // Zero or negative spans occur when every sample shares one millisecond or the clock moves
        // backwards; skipping avoids dividing by zero.
        if (windowSizeMs <= 0) {
            return;
        }

        // For example, 40 arrivals spanning 1500 ms gives 40 * 1000 / 1500 ≈ 26.7 per second,
        // above the default 24, so it flags.
        double packetsPerSecond = (recent.size() * 1000.0) / windowSizeMs;
        if (packetsPerSecond > maxPacketsPerSecond) {
            violationManager.flag(
                    player,
                    this,
                    data,
                    String.format(
                            "%.1f movement packets/sec (limit %.1f/sec)",
                            packetsPerSecond,
                            maxPacketsPerSecond
                    )
            );
        }
    }
}

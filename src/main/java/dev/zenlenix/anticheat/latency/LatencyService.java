package dev.zenlenix.anticheat.latency;

import dev.zenlenix.anticheat.config.ConfigManager;

import org.bukkit.entity.Player;

/**
 * Provides latency-aware tolerance for movement checks.
 *
 * High-ping players legitimately experience larger position drift. Rather than raising
 * thresholds globally for everyone, this service lets callers grant extra grace time
 * proportional to the player's ping.
 *
 * {@link #graceBonusMillis(Player)} multiplies the player's current (capped) ping by a
 * configured factor (default 1.0) and clamps the result to a configured maximum.
 *
 * Used by the grace helpers in {@code PlayerConnectionListener}, so latency affects how long
 * after events like teleports/knockback/respawn the player is still exempt from movement checks.
 */
public class LatencyService {
    private boolean enabled = true;
    private double graceBonusFactor = 1.0D;
    private int maxGraceBonusMillis = 1000;
    private int maxConsideredPingMillis = 1000;

    /**
     * Missing keys fall back to the same defaults as the field initializers, so reloading an empty
     * section changes nothing.
     */
    public void reload(ConfigManager config) {
        this.enabled = config.getBoolean("latency.enabled", true);
        this.graceBonusFactor = config.getDouble("latency.grace-bonus-factor", 1.0D);
        this.maxGraceBonusMillis = config.getInt("latency.max-grace-bonus-ms", 1000);
        this.maxConsideredPingMillis = config.getInt("latency.max-considered-ping-ms", 1000);
    }

    /**
     * Returns additional grace-window milliseconds to grant in addition to the configured base
     * grace window for a player's current ping. Clamped so even extreme pings cannot grant
     * absurdly long exemption windows.
     */
    public int graceBonusMillis(Player player) {
        if (!enabled) {
            return 0;
        }

        // Ping is capped first, then the product is clamped. Ping 250 with factor 1.0 gives 250
        // ms. Ping 900 with factor 1.5 gives 1350, which is clamped to 1000.
        long bonus = Math.round(currentPing(player) * graceBonusFactor);
        return (int) Math.min(bonus, maxGraceBonusMillis);
    }

    public int currentPing(Player player) {
        int ping;
        // Any failure reading ping counts as zero ping, so grace windows fall back to their base
        // length instead of breaking the event.
        try {
            ping = player.getPing();
        } catch (Throwable ignored) {
            return 0;
        }

        // Negative ping readings are treated as 0.
        if (ping < 0) {
            return 0;
        }
        return Math.min(ping, maxConsideredPingMillis);
    }
}

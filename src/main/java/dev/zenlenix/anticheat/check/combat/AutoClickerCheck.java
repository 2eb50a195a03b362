/*
 * Judges a player's click timing from a rolling history of click timestamps stored in PlayerData.
 * Each call records the current click, turns the history into intervals between consecutive
 * clicks, and from these derives the average rate and how much the intervals vary. The two flag
 * rules exclude each other, so one click produces at most one flag.
 */
package dev.zenlenix.anticheat.check.combat;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.util.MathUtil;
import dev.zenlenix.anticheat.violation.ViolationManager;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Flags clicking faster than {@code max-sustained-cps}, or with a click-interval
 * standard deviation below {@code min-std-dev-ms} while clicking at more than half
 * that rate.
 */
public class AutoClickerCheck extends Check {

    /**
     * Cap passed to PlayerData.recordClick, so at most 30 timestamps and 29 intervals are kept.
     */
    private static final int HISTORY_SIZE = 30;

    private double maxSustainedCps = 21.0;
    private double minStdDevMs = 8.0;
    /**
     * With the default of 12 clicks there are 11 intervals, enough for the mean and deviation to
     * mean something.
     */
    private int minClicksForEvaluation = 12;

    public AutoClickerCheck() {
        super("autoclicker", CheckCategory.COMBAT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        maxSustainedCps = config.getDouble("checks.combat.autoclicker.max-sustained-cps", 21.0);
        minStdDevMs = config.getDouble("checks.combat.autoclicker.min-std-dev-ms", 8.0);
        minClicksForEvaluation = config.getInt("checks.combat.autoclicker.min-clicks-for-evaluation", 12);
    }

    public void evaluate(Player player, PlayerData data, ViolationManager violationManager) {
        if (!shouldRun(player)) {
            return;
        }

        long now = System.currentTimeMillis();
        // Recording happens after shouldRun, so bypassed or disabled players build up no history.
        data.recordClick(now, HISTORY_SIZE);
        Deque<Long> clicks = data.getRecentClickTimestamps();
        if (clicks.size() < minClicksForEvaluation) {
            return;
        }

        List<Long> clickList = new ArrayList<>(clicks);
        List<Double> intervals = new ArrayList<>();
        for (int i = 1; i < clickList.size(); i++) {
            intervals.add((double) (clickList.get(i) - clickList.get(i - 1)));
        }

        double meanInterval = MathUtil.mean(intervals);
        // A mean of zero happens when all timestamps share the same millisecond, and it would make
        // the division below infinite.
        if (meanInterval <= 0) {
            return;
        }
        // A mean interval of 50 ms gives 1000 / 50 = 20 clicks per second.
        double cps = 1000.0 / meanInterval;
        double stdDev = MathUtil.standardDeviation(intervals);

        if (cps > maxSustainedCps) {
            String details = String.format(
                    "sustained %.1f clicks/sec over last %d clicks (limit %.1f)",
                    cps, clickList.size(), maxSustainedCps
            );
            violationManager.flag(player, this, data, details);
        } else if (stdDev < minStdDevMs && cps > maxSustainedCps * 0.5) {
            String details = String.format(
                    "click timing suspiciously uniform: stddev %.2fms at %.1f cps", stdDev, cps
            );
            violationManager.flag(player, this, data, details);
        }
    }
}

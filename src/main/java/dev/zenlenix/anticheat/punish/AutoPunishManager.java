/*
 * Loads per-check punishment steps from the auto-punish config section and, when a check's
 * lifetime count reaches a step, dispatches that step's commands from the console. reload must run
 * before maybePunish can do anything, since enabled starts false and the step map starts empty.
 * The highest threshold already fired is stored in the passed CheckState, so a step does not fire
 * again while that stored value is at or above it.
 */
package dev.zenlenix.anticheat.punish;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.data.CheckState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs console commands automatically when a player's lifetime count for a
 * check crosses a configured threshold, e.g. kick at 5 violations and
 * ban at 10.
 */
public class AutoPunishManager {

    public record Step(int violations, List<String> commands) {}

    private final JavaPlugin plugin;
    private boolean enabled;
    /**
     * Keyed by lower-cased check name; only checks with at least one well-formed step get an
     * entry, so a missing key means no punishment for that check.
     */
    private final Map<String, List<Step>> stepsByCheck = new HashMap<>();

    public AutoPunishManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Cleared first so checks removed from the config stop punishing after a reload.
        stepsByCheck.clear();
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("auto-punish");
        if (root == null) {
            enabled = false;
            return;
        }

        enabled = root.getBoolean("enabled", false);

        ConfigurationSection checksSection = root.getConfigurationSection("checks");
        // Without a checks section, enabled may still be true but no step will ever match.
        if (checksSection == null) return;

        for (String checkName : checksSection.getKeys(false)) {
            List<Step> steps = new ArrayList<>();
            for (Map<?, ?> stepMap : checksSection.getMapList(checkName)) {
                Object violationsRaw = stepMap.get("violations");
                Object commandsRaw = stepMap.get("commands");
                // Any Number is accepted and truncated by intValue, so 5.9 becomes 5; steps are
                // kept in config order, not sorted.
                if (!(violationsRaw instanceof Number violations) || !(commandsRaw instanceof List<?> commandList)) {
                    plugin.getLogger().warning("[Zenlenix] Skipping malformed auto-punish step for '" + checkName + "' - "
                            + "each step needs an integer 'violations' and a list of 'commands'.");
                    continue;
                }
                List<String> commands = new ArrayList<>();
                for (Object command : commandList) {
                    // Non-string list entries are converted to text rather than rejected.
                    commands.add(String.valueOf(command));
                }
                steps.add(new Step(violations.intValue(), commands));
            }
            if (!steps.isEmpty()) {
                stepsByCheck.put(checkName.toLowerCase(), steps);
            }
        }
    }

    /**
     * Called from ViolationManager after every lifetime-count increment.
     * Only the *highest* newly-crossed threshold is acted on, not every one
     * between here and there - if a check had three steps at 5/10/15
     * configured, and the player's count jumps from 0 to 15 in a single
     * moment, only the step at 15 runs.
     */
    public void maybePunish(Player player, Check check, CheckState state) {
        if (!enabled) return;

        List<Step> steps = stepsByCheck.get(check.getName().toLowerCase());
        if (steps == null) return;

        Step toFire = null;
        for (Step step : steps) {
            boolean reached = state.getLifetimeCount() >= step.violations();
            // Comparing against the stored highest threshold means lower steps skipped during a
            // jump never fire later: with steps 5/10/15 and a count reaching 15, step 15 fires,
            // the stored value becomes 15, and 5 and 10 stay below it.
            boolean notAlreadyFired = step.violations() > state.getHighestPunishmentThresholdTriggered();
            // Because steps are unsorted, the loop keeps the largest qualifying threshold instead
            // of stopping at the first match.
            boolean higherThanCurrentCandidate = toFire == null || step.violations() > toFire.violations();
            if (reached && notAlreadyFired && higherThanCurrentCandidate) {
                toFire = step;
            }
        }

        if (toFire == null) return;

        // Recorded before dispatching, so the threshold counts as fired even if a command throws.
        state.setHighestPunishmentThresholdTriggered(toFire.violations());

        for (String template : toFire.commands()) {
            // Every {player} occurrence is replaced with the player's name.
            String command = template.replace("{player}", player.getName());
            // A failing command is logged and the remaining commands still run.
            try {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            } catch (Exception e) {
                plugin.getLogger().warning("[Zenlenix] Auto-punish command failed (\"" + command + "\"): " + e.getMessage());
            }
        }

        plugin.getLogger().info("[Zenlenix] Auto-punish: " + player.getName()
                + " reached " + toFire.violations() + " lifetime " + check.getName()
                + " violations - ran " + toFire.commands().size() + " command(s).");
    }
}

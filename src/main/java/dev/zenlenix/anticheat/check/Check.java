/*
 * Base type for every check: it holds the check's name and category, plus tunable settings with
 * built-in defaults that the plugin overwrites at startup from config. shouldRun is the gate each
 * subclass calls first, and refreshSettings is the hook where subclasses read their own config
 * keys.
 */
package dev.zenlenix.anticheat.check;

import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.exempt.ExemptionService;

import org.bukkit.entity.Player;

/**
 * Subclasses supply a fixed name and category through the constructor; the name is also used in
 * bypass permission nodes and in toString.
 */
public abstract class Check {

    private final String name;
    private final CheckCategory category;

    /**
     * These defaults apply only until the configuration is applied to the check.
     */
    private boolean enabled = true;
    private boolean preventEnabled = false;
    private double vlIncrement = 1.0;
    private double alertThreshold = 4.0;
    private long alertCooldownMillis = 3000L;

    /**
     * Null until setExemptionService is called; the plugin sets it on every check in onEnable.
     */
    protected ExemptionService exemptionService;

    protected Check(String name, CheckCategory category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public CheckCategory getCategory() {
        return category;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPreventEnabled() {
        return preventEnabled;
    }

    public void setPreventEnabled(boolean preventEnabled) {
        this.preventEnabled = preventEnabled;
    }

    public double getVlIncrement() {
        return vlIncrement;
    }

    public void setVlIncrement(double vlIncrement) {
        this.vlIncrement = vlIncrement;
    }

    public double getAlertThreshold() {
        return alertThreshold;
    }

    public void setAlertThreshold(double alertThreshold) {
        this.alertThreshold = alertThreshold;
    }

    public long getAlertCooldownMillis() {
        return alertCooldownMillis;
    }

    public void setAlertCooldownMillis(long alertCooldownMillis) {
        this.alertCooldownMillis = alertCooldownMillis;
    }

    /**
     * Returns false when the check is disabled or the player holds the global or the
     * per-check bypass permission.
     */
    public boolean shouldRun(Player player) {
        if (!enabled) {
            return false;
        }
        if (player.hasPermission("zenlenix.bypass")) {
            return false;
        }
        // The node is built from the lowercased name, so AutoClickerCheck is bypassed with
        // zenlenix.bypass.autoclicker.
        return !player.hasPermission("zenlenix.bypass." + name.toLowerCase());
    }

    public void setExemptionService(ExemptionService exemptionService) {
        this.exemptionService = exemptionService;
    }

    /**
     * Does nothing by default; subclasses override it to reload their thresholds.
     */
    public void refreshSettings(ConfigManager config) {
    }

    @Override
    public String toString() {
        // Returns the bare name, so a check prints as "reach" or "killaura" in strings.
        return name;
    }
}

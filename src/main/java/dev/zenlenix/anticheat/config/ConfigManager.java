/*
 * Wraps the plugin's YAML configuration in typed getters, each taking a dotted path and a default
 * that is used when the key is missing or holds another type. Nothing is cached: every getter
 * calls plugin.getConfig() when it runs. After reload(), any caller that reads again sees the new
 * values, while objects that copied values earlier keep the old ones until they are refreshed.
 * applyCommonSettings pushes five shared per-check keys into a Check.
 */
package dev.zenlenix.anticheat.config;

import dev.zenlenix.anticheat.check.Check;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads the plugin's config.yml. Every getter reads the live configuration, so
 * {@link #reload()} is all it takes for new values to be seen by the next caller.
 */
public class ConfigManager {

    private final JavaPlugin plugin;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Re-reads config.yml from the data folder. */
    public void reload() {
        // reloadConfig replaces the loaded configuration with config.yml as it is now on disk.
        plugin.reloadConfig();
    }

    public boolean getBoolean(String path, boolean def) {
        return plugin.getConfig().getBoolean(path, def);
    }

    public int getInt(String path, int def) {
        return plugin.getConfig().getInt(path, def);
    }

    public long getLong(String path, long def) {
        return plugin.getConfig().getLong(path, def);
    }

    public double getDouble(String path, double def) {
        return plugin.getConfig().getDouble(path, def);
    }

    /**
     * Applies the settings every check shares from {@code checks.<category>.<name>},
     * the same section that holds the check's own keys.
     */
    public void applyCommonSettings(Check check) {
        // For example, a check named Reach in category COMBAT reads keys such as
        // checks.combat.Reach.enabled; only the category is lowercased, so the check name must
        // match the YAML key's case.
        String section = "checks." + check.getCategory().name().toLowerCase() + "." + check.getName() + ".";
        // When a key is absent, the defaults are: enabled, prevent off, increment 1.0, alert
        // threshold 4.0 and alert cooldown 3000 ms.
        check.setEnabled(getBoolean(section + "enabled", true));
        check.setPreventEnabled(getBoolean(section + "prevent", false));
        check.setVlIncrement(getDouble(section + "vl-increment", 1.0));
        check.setAlertThreshold(getDouble(section + "alert-threshold", 4.0));
        check.setAlertCooldownMillis(getLong(section + "alert-cooldown-ms", 3000L));
    }

    public String getAlertPermission() {
        return plugin.getConfig().getString("alerts.permission", "zenlenix.alerts");
    }

    public boolean isFileLoggingEnabled() {
        return getBoolean("alerts.log-to-file", true);
    }

    public boolean isDebugMode() {
        return getBoolean("debug", false);
    }

    /**
     * Counted in server ticks; the default of 20 ticks is one second at the normal 20 ticks per
     * second.
     */
    public int getDecayIntervalTicks() {
        return getInt("violations.decay-interval-ticks", 20);
    }

    public double getDecayAmount() {
        return getDouble("violations.decay-amount", 1.0);
    }

    /**
     * Every grace period is in milliseconds and read again on each call. Join has the longest
     * default (3000); respawn, world change and riptide default to 2000; teleport, damage, vehicle
     * exit, flight toggle and game-mode change default to 1000.
     */
    public long getGraceOnJoinMillis() {
        return getLong("grace.join-ms", 3000L);
    }

    public long getGraceAfterTeleportMillis() {
        return getLong("grace.teleport-ms", 1000L);
    }

    public long getGraceAfterRespawnMillis() {
        return getLong("grace.respawn-ms", 2000L);
    }

    public long getGraceAfterDamageMillis() {
        return getLong("grace.damage-ms", 1000L);
    }

    public long getGraceAfterVehicleExitMillis() {
        return getLong("grace.vehicle-exit-ms", 1000L);
    }

    public long getGraceAfterWorldChangeMillis() {
        return getLong("grace.world-change-ms", 2000L);
    }

    public long getGraceAfterFlightToggleMillis() {
        return getLong("grace.flight-toggle-ms", 1000L);
    }

    public long getGraceAfterGameModeChangeMillis() {
        return getLong("grace.gamemode-change-ms", 1000L);
    }

    public long getGraceAfterRiptideMillis() {
        return getLong("grace.riptide-ms", 2000L);
    }
}

/*
 * Formats each alert twice: a plain line for the alerts log file and debug console, and a
 * MiniMessage line broadcast to permitted, unmuted online players. alert drives both outputs
 * through broadcastToStaff and the shared log writer. The file-logging setting is checked only in
 * the constructor, so the writer is opened once per instance. Mute state is an in-memory set of
 * player UUIDs that affects only the broadcast, never the log or debug output.
 */
package dev.zenlenix.anticheat.violation;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.config.ConfigManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles the two ways a detection result goes out: as an in-game broadcast
 * to online staff holding the configured alert permission, and (when file
 * logging is enabled) as a plain-text line in logs/alerts.log inside the
 * plugin's data folder.
 *
 * Staff can mute these broadcasts for themselves; alerts are still logged.
 */
public class AlertManager {

    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final JavaPlugin plugin;
    private final ConfigManager config;
    /**
     * UUIDs of staff who muted broadcasts; this class does not persist them.
     */
    private final Set<UUID> mutedStaff = new HashSet<>();
    private Path logFile;
    /**
     * Null when file logging is off or the file could not be opened; alert checks this before
     * writing.
     */
    private PrintWriter logWriter;

    public AlertManager(JavaPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;

        if (config.isFileLoggingEnabled()) {
            initLogFile();
        }
    }

    private void initLogFile() {
        try {
            Path logsDir = plugin.getDataFolder().toPath().resolve("logs");
            Files.createDirectories(logsDir);
            logFile = logsDir.resolve("alerts.log");
            // CREATE plus APPEND keeps earlier lines across restarts, and autoflush true makes
            // each println reach the file immediately.
            logWriter = new PrintWriter(Files.newBufferedWriter(logFile, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND), true);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not open alerts log file, file logging disabled for this session: " + e.getMessage());
            // Leaving the writer null turns every later log write into a no-op.
            logWriter = null;
        }
    }

    public void alert(Player offender, Check check, double bufferAtAlert, int lifetimeCount, String details) {
        String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
        // Buffer is printed with one decimal, so 7.25 appears as buffer=7.3.
        String plainLine = String.format("[%s] %s failed %s/%s (buffer=%.1f, total-today=%d) - %s",
                timestamp, offender.getName(), check.getCategory().name(), check.getName(),
                bufferAtAlert, lifetimeCount, details);

        broadcastToStaff(offender, check, bufferAtAlert, lifetimeCount, details);

        if (logWriter != null) {
            logWriter.println(plainLine);
        }

        // The debug copy reuses the same plain line, so console and file output match.
        if (config.isDebugMode()) {
            plugin.getLogger().info("[debug] " + plainLine);
        }
    }

    private void broadcastToStaff(Player offender, Check check, double bufferAtAlert, int lifetimeCount, String details) {
        String permission = config.getAlertPermission();

        // Only the player name and details pass through escapeMiniMessage before the string is
        // parsed.
        String mini = String.format(
                "<dark_gray>[<red>Zenlenix</red>]</dark_gray> <yellow>%s</yellow> <gray>failed</gray> <aqua>%s</aqua> <dark_gray>(x%d, buffer %.1f)</dark_gray> <white>%s</white>",
                escapeMiniMessage(offender.getName()), check.getName(), lifetimeCount, bufferAtAlert, escapeMiniMessage(details)
        );

        // Parsed once and the same component is sent to every recipient.
        Component component = miniMessage.deserialize(mini);

        // Permission and mute are checked per recipient on each alert, so changes take effect on
        // the next alert.
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (!staff.hasPermission(permission)) continue;
            if (mutedStaff.contains(staff.getUniqueId())) continue;
            staff.sendMessage(component);
        }
    }

    private String escapeMiniMessage(String input) {
        // A backslash before each '<' makes MiniMessage show it literally instead of starting a
        // tag: "a<b" becomes "a\<b".
        return input.replace("<", "\\<");
    }

    /**
     * Returns the new state: true when the player is now muted.
     */
    public boolean toggleMute(UUID staffId) {
        if (mutedStaff.contains(staffId)) {
            mutedStaff.remove(staffId);
            return false;
        }
        mutedStaff.add(staffId);
        return true;
    }

    public boolean isMuted(UUID staffId) {
        return mutedStaff.contains(staffId);
    }

    public void shutdown() {
        if (logWriter != null) {
            try {
                // Flushing before close pushes out any buffered text.
                logWriter.flush();
                logWriter.close();
            } catch (UncheckedIOException ignored) {
                // silent fail, we're shutting down anyway
            }
        }
    }
}

/*
 * Gives every test a fresh server and plugin in a temporary folder, plus helpers to write config,
 * feed events and moves, and read the results. start, or writeConfig followed by enable, must run
 * before any other helper, because enable creates the server, world and players that the helpers
 * use. Results are read from the staff player's chat, which receives alerts, and from every
 * root-logger message captured during the test. stop runs after each test to shut the server down
 * and detach the log capture.
 */
package dev.zenlenix.anticheat;

import com.github.retrooper.packetevents.PacketEventsPlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the stand-in server in a temporary folder, loads Zenlenix from its plugin.yml
 * as a server does, and has a staff player (alerts and command permissions) and an
 * ordinary player join on a flat stone floor whose top is y=64.
 */
abstract class ServerTestBase {

    @TempDir
    Path folder;

    Server server;
    JavaPlugin plugin;
    World world;
    Player staff;
    Player player;
    final List<String> log = new ArrayList<>();

    /**
     * Keeps the raw, unformatted message of every log record, so logged() can search startup lines
     * and console command lines.
     */
    private final Handler logCapture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /** Writes config.yml from "dotted.path: yaml value" lines (no join grace unless given), then enables. */
    void start(String... settings) throws Exception {
        writeConfig(settings);
        enable(false);
    }

    /**
     * Builds nested YAML from the lines, with join grace 0 first. A later line with the same path
     * replaces an earlier one, and splitting only at the first ": " keeps values that themselves
     * contain ": " whole. For example, "checks.movement.speed.prevent: true" becomes checks >
     * movement > speed > prevent = true. Values are parsed as YAML, so lists and maps work. The
     * file is rewritten whole, so settings from an earlier call are dropped.
     */
    void writeConfig(String... settings) throws Exception {
        Map<String, Object> root = new LinkedHashMap<>();
        List<String> lines = new ArrayList<>(List.of("grace.join-ms: 0"));
        lines.addAll(List.of(settings));
        for (String line : lines) {
            String[] keyValue = line.split(": ", 2);
            String[] path = keyValue[0].split("\\.");
            Map<String, Object> section = root;
            for (int i = 0; i < path.length - 1; i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> child = (Map<String, Object>) section.computeIfAbsent(path[i], k -> new LinkedHashMap<>());
                section = child;
            }
            section.put(path[path.length - 1], new Yaml().load(keyValue[1]));
        }
        Path dataFolder = Files.createDirectories(folder.resolve("plugins/Zenlenix"));
        Files.writeString(dataFolder.resolve("config.yml"), new Yaml().dump(root));
    }

    void enable(boolean withPacketEvents) throws Exception {
        server = new Server(folder.toFile());
        // The handler goes on the root logger before loading, so the plugin's enable messages are
        // captured.
        Logger.getLogger("").addHandler(logCapture);
        // PacketEvents must be registered before Zenlenix loads, so the plugin can detect it while
        // enabling.
        if (withPacketEvents) {
            server.getPluginManager().addPlugin("PacketEvents", new PacketEventsPlugin());
        }
        // Points the loader at the directory or jar that holds the compiled Zenlenix classes.
        File classes = new File(Zenlenix.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        plugin = server.getPluginManager().loadPlugin(classes);
        server.getPluginManager().enablePlugin(plugin);

        world = new World("world");
        // The floor spans x and z from -16 to 16 at y=63.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                world.setType(x, 63, z, Material.STONE);
            }
        }
        // The staff player stands nine blocks behind the player along z.
        staff = server.join("Admin", at(0.5, 64, -8.5));
        staff.addPermission("zenlenix.alerts");
        staff.addPermission("zenlenix.command");
        player = server.join("Steve", at(0.5, 64, 0.5));
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.shutdown();
        }
        // The root logger outlives the test, so the handler is removed to keep log lines from
        // reaching the next test's capture.
        Logger.getLogger("").removeHandler(logCapture);
    }

    Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    /**
     * Moves relative to where the player is now and passes the client's on-ground claim as given.
     */
    void move(double dx, double dy, double dz, boolean onGround) {
        server.move(player, player.getLocation().add(dx, dy, dz), onGround);
    }

    /** Moves far too fast along the floor, once per flag wanted. */
    void speedFlags(int count) {
        for (int i = 0; i < count; i++) {
            move(2, 0, 0, true);
        }
    }

    <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    boolean alerted(String check) {
        // The trailing space keeps one check name from matching a longer one that begins with it.
        // Only staff chat is searched, so muted alerts do not count.
        return staff.getMessages().stream().anyMatch(message -> message.contains("Steve failed " + check + " "));
    }

    boolean logged(String text) {
        return log.stream().anyMatch(line -> line.contains(text));
    }
}

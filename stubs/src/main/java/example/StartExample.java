// Start example (stubs/): does the Paper server's part on the stand-in, nothing more. It loads the built
// plug-in jar target/zenlenix-*.jar with a stand-in PacketEvents plug-in, lets a player cheat on a flat
// stone floor while a staff player watches the alerts, runs /zenlenix info, shuts down and prints alerts.log.
// Run it from the project's root: mvn -q -f stubs/pom.xml exec:java
package example;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsPlugin;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StartExample {

    private StartExample() {
    }

    public static void main(String[] args) throws Exception {
        File root = new File(System.getProperty("user.dir"));
        File[] jars = new File(root, "target").listFiles((dir, name) -> name.matches("zenlenix-.*\\.jar"));
        if (jars == null || jars.length == 0) {
            throw new IllegalStateException("No target/zenlenix-*.jar: build the plug-in first (mvn package).");
        }

        Server server = new Server(root);
        PluginManager plugins = server.getPluginManager();
        JavaPlugin packetEvents = new PacketEventsPlugin();
        plugins.addPlugin("PacketEvents", packetEvents);
        JavaPlugin zenlenix = plugins.loadPlugin(jars[0]);
        plugins.enablePlugin(packetEvents);
        plugins.enablePlugin(zenlenix);

        World world = new World("world");
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                world.setType(x, 63, z, Material.STONE);
            }
        }
        Player staff = server.join("Admin", new Location(world, 0.5, 64, -4.5));
        staff.addPermission("zenlenix.alerts");
        staff.addPermission("zenlenix.command");
        Player cheater = server.join("Steve", new Location(world, 0.5, 64, 0.5));

        Thread.sleep(3200); // config.yml's join grace is 3 s

        for (int i = 0; i < 6; i++) {
            server.move(cheater, cheater.getLocation().add(2.5, 0, 0), true);
        }
        for (int i = 0; i < 60; i++) {
            PacketEvents.getAPI().getEventManager().callEvent(
                    new PacketReceiveEvent(cheater, PacketType.Play.Client.PLAYER_POSITION));
            Thread.sleep(5);
        }

        server.dispatchCommand(staff, "zenlenix info Steve");
        server.shutdown();

        Path alertsLog = zenlenix.getDataFolder().toPath().resolve("logs/alerts.log");
        System.out.println("--- " + root.toPath().relativize(alertsLog) + " ---");
        Files.readAllLines(alertsLog).forEach(System.out::println);
    }
}

// Stand-in (stubs/) of the Paper server: a plain host that loads plug-ins, delivers events,
// dispatches commands and runs scheduled tasks, so that Zenlenix can run without Paper.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<Player> players = new ArrayList<>();

    /** Starts a server whose plug-ins keep their data in {@code folder/plugins/<name>/}. */
    public Server(File folder) {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        ConsoleHandler console = new ConsoleHandler();
        console.setFormatter(new SimpleFormatter());
        root.addHandler(console);
        pluginManager = new PluginManager(this, new File(folder, "plugins"));
        Bukkit.setServer(this);
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public Player getPlayerExact(String name) {
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player joins at the given spot: the join event is delivered to the plug-ins. */
    public Player join(String name, Location location) {
        Player player = new Player(name, location);
        players.add(player);
        location.getWorld().getEntities().add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * A movement from the player's client: the move event is delivered, then the player
     * stands where it ends (its possibly changed target), or stays put when it was cancelled.
     */
    public void move(Player player, Location to, boolean onGround) {
        player.setOnGround(onGround);
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.setLocation(event.getTo());
        }
    }

    /**
     * Runs a command line: a plug-in command checks its permission and runs its executor;
     * any other line is only logged, as run by the sender.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(parts[0]);
        return command != null && command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** What the sender's client would be offered for a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public PluginCommand getPluginCommand(String name) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(name.toLowerCase());
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    public void shutdown() {
        pluginManager.disablePlugins();
    }
}

// Stand-in (stubs/) of Bukkit's JavaPlugin: name, data folder, logger, config.yml and the
// commands declared in plugin.yml, set up by the stand-in PluginManager when it loads the plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private ConfigurationSection config;

    /** Called by the stand-in PluginManager with the plug-in's plugin.yml. */
    public void init(Server server, Map<?, ?> description, File dataFolder, URLClassLoader loader) {
        this.server = server;
        this.name = String.valueOf(description.get("name"));
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = Logger.getLogger(name);
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, settings) -> {
                Object permission = settings instanceof Map<?, ?> map ? map.get("permission") : null;
                commands.put(String.valueOf(command), new PluginCommand(permission == null ? null : String.valueOf(permission)));
            });
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command of that name declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Copies config.yml out of the plug-in's jar into its data folder, unless it is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again; a missing file reads as empty. */
    public void reloadConfig() {
        Map<?, ?> values = Map.of();
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(reader) instanceof Map<?, ?> loaded) {
                    values = loaded;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        config = new ConfigurationSection(values);
    }
}

// Stand-in (stubs/) of Bukkit's plugin manager: loads plug-ins from plugin.yml, enables and disables
// them, and delivers events to @EventHandler methods by reflection.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

    private record RegisteredHandler(Listener listener, Method method, EventHandler settings) {
    }

    private final Server server;
    private final File pluginsFolder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();

    public PluginManager(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    /** Loads a plug-in jar or classes folder as a server does: reads plugin.yml, then creates its main class. */
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            throw new IOException("No plugin.yml in " + file);
        }
        Map<?, ?> description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new Yaml().load(in);
        }
        Class<?> mainClass = loader.loadClass(String.valueOf(description.get("main")));
        JavaPlugin plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
        register(plugin, description, loader);
        return plugin;
    }

    /** Adds a plug-in the host created itself, such as the stand-in PacketEvents plug-in. */
    public void addPlugin(String name, JavaPlugin plugin) {
        register(plugin, Map.of("name", name), null);
    }

    private void register(JavaPlugin plugin, Map<?, ?> description, URLClassLoader loader) {
        String name = String.valueOf(description.get("name"));
        plugin.init(server, description, new File(pluginsFolder, name), loader);
        plugins.put(name, plugin);
    }

    /**
     * This calls onEnable on every call, while Bukkit skips a plug-in that is already enabled.
     */
    public void enablePlugin(JavaPlugin plugin) {
        server.getLogger().info("Enabling " + plugin.getName());
        plugin.onEnable();
    }

    /** Disables every plug-in, the last loaded first. */
    public void disablePlugins() {
        // Handlers stay registered after onDisable here, while Bukkit unregisters a disabled
        // plug-in's listeners.
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        for (int i = loaded.size() - 1; i >= 0; i--) {
            server.getLogger().info("Disabling " + loaded.get(i).getName());
            loaded.get(i).onDisable();
        }
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    /**
     * The plug-in argument is ignored here; Bukkit throws when a plug-in that is not enabled
     * registers listeners.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // getMethods finds only public methods, while Bukkit also scans the listener class's own
        // non-public methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, settings));
            }
        }
    }

    /**
     * Delivers the event to every handler whose parameter accepts it, from LOWEST to MONITOR;
     * once it is cancelled, handlers that ignore cancelled events are skipped.
     */
    public void callEvent(Event event) {
        List<RegisteredHandler> matching = handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.settings().priority()))
                .toList();
        for (RegisteredHandler handler : matching) {
            if (handler.settings().ignoreCancelled() && event.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.listener().getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

// Stand-in (stubs/) of Bukkit's PluginCommand: a command declared in plugin.yml, with its permission.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

public class PluginCommand extends Command {

    private final String permission;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String permission) {
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /** Runs the executor, or refuses a sender without the command's permission. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!testPermission(sender)) {
            sender.sendMessage(Component.text("You do not have permission to use this command."));
            return true;
        }
        // A false result sends no usage text here; Bukkit prints the usage then, and with no
        // executor set it runs the plugin's onCommand.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (tabCompleter == null || !testPermission(sender)) {
            return List.of();
        }
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }

    private boolean testPermission(CommandSender sender) {
        return permission == null || sender.hasPermission(permission);
    }
}

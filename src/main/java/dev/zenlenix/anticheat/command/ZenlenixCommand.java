/*
 * Routes the staff command's first argument to one of three actions and offers tab completions for
 * it. onCommand lowercases args[0] and dispatches; a missing or unknown word gets a usage line
 * instead. The reload action depends on call order: the config file is re-read first, then each
 * check and service pulls its values again from the ConfigManager. Every reply goes through send,
 * which adds the prefix and parses the whole string as MiniMessage, so typed text such as the
 * label or an unknown player name is escaped before it is embedded.
 */
package dev.zenlenix.anticheat.command;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.CheckState;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.latency.LatencyService;
import dev.zenlenix.anticheat.listener.WorldListener;
import dev.zenlenix.anticheat.punish.AutoPunishManager;
import dev.zenlenix.anticheat.violation.AlertManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The staff command: {@code /zenlenix alerts} toggles one's own alert broadcasts,
 * {@code reload} re-reads config.yml and applies it everywhere it was read at start,
 * and {@code info <player>} shows a player's buffers, counts and ping.
 */
public class ZenlenixCommand implements CommandExecutor, TabCompleter {

    /**
     * MiniMessage markup that send puts in front of every reply, so all messages share one
     * coloured tag.
     */
    private static final String PREFIX = "<dark_gray>[<red>Zenlenix</red>]</dark_gray> ";
    /**
     * Offered as completions for the first word in onTabComplete, in this order.
     */
    private static final List<String> SUBCOMMANDS = List.of("alerts", "reload", "info");

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final ConfigManager configManager;
    private final AlertManager alertManager;
    private final PlayerDataManager playerDataManager;
    /**
     * Used twice: reload reapplies settings to each entry, and info prints one line per entry in
     * this list's order.
     */
    private final List<Check> checks;
    private final WorldListener worldListener;
    private final AutoPunishManager autoPunishManager;
    private final LatencyService latencyService;

    public ZenlenixCommand(ConfigManager configManager, AlertManager alertManager,
                           PlayerDataManager playerDataManager, List<Check> checks,
                           WorldListener worldListener, AutoPunishManager autoPunishManager,
                           LatencyService latencyService) {
        this.configManager = configManager;
        this.alertManager = alertManager;
        this.playerDataManager = playerDataManager;
        this.checks = checks;
        this.worldListener = worldListener;
        this.autoPunishManager = autoPunishManager;
        this.latencyService = latencyService;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An empty args array becomes the empty string, which falls to the default usage branch;
        // lowercasing lets "Reload" and "RELOAD" match too.
        String subcommand = args.length == 0 ? "" : args[0].toLowerCase();
        switch (subcommand) {
            case "alerts" -> toggleAlerts(sender);
            case "reload" -> reload(sender);
            case "info" -> info(sender, args);
            // The label is whatever alias the sender typed, so it is escaped before being put into
            // markup; the backslash before <player> keeps MiniMessage from reading it as a tag.
            default -> send(sender, String.format(
                    "<gray>Usage: /%s alerts | reload | info \\<player></gray>", miniMessage.escapeTags(label)));
        }
        // Always true, so Bukkit never adds the plugin.yml usage message on top of this one.
        return true;
    }

    private void toggleAlerts(CommandSender sender) {
        // Mute state is keyed by the player's UUID, so the console and other non-player senders
        // have nothing to toggle.
        if (!(sender instanceof Player player)) {
            send(sender, "<gray>Only players can toggle their own alerts.</gray>");
            return;
        }
        // The returned flag is the new state: true means this player is now muted.
        boolean muted = alertManager.toggleMute(player.getUniqueId());
        send(sender, muted ? "<gray>Alerts are now <red>muted</red> for you.</gray>"
                : "<gray>Alerts are now <green>shown</green> to you.</gray>");
    }

    private void reload(CommandSender sender) {
        // Must run first: applyCommonSettings and the refresh calls below read through getters on
        // the live config, so reloading after them would leave the old values in place.
        configManager.reload();
        // Shared keys such as enabled and prevent are set before each check's refreshSettings
        // reads its own keys.
        for (Check check : checks) {
            configManager.applyCommonSettings(check);
            check.refreshSettings(configManager);
        }
        worldListener.refreshSettings();
        autoPunishManager.reload();
        latencyService.reload(configManager);
        send(sender, "<green>Configuration reloaded.</green>");
    }

    private void info(CommandSender sender, String[] args) {
        // args[0] is "info", so the name is args[1]; any further arguments are ignored.
        if (args.length < 2) {
            send(sender, "<gray>Usage: /zenlenix info \\<player></gray>");
            return;
        }
        // Only a full name matches, not a prefix; a player who is not online gives null.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            send(sender, String.format("<red>%s is not online.</red>", miniMessage.escapeTags(args[1])));
            return;
        }
        // get creates an empty PlayerData when none exists, so an online player always has data
        // here.
        PlayerData data = playerDataManager.get(target);
        send(sender, String.format("<yellow>%s</yellow> <dark_gray>(ping %dms)</dark_gray>",
                target.getName(), latencyService.currentPing(target)));
        for (Check check : checks) {
            CheckState state = data.getCheckState(check.getName());
            // %.1f shows the buffer to one decimal, rounding half up, e.g. 3.25 prints as 3.3; the
            // lifetime count prints as a whole number.
            send(sender, String.format("<aqua>%s</aqua> <gray>buffer %.1f, total %d</gray>",
                    check.getName(), state.getBuffer(), state.getLifetimeCount()));
        }
    }

    private void send(CommandSender sender, String mini) {
        // PREFIX is joined on before parsing, so every reply becomes a single component; any text
        // not meant as markup must be escaped by the caller.
        sender.sendMessage(miniMessage.deserialize(PREFIX + mini));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Must be a mutable list, because removeIf filters it below.
        List<String> candidates = new ArrayList<>();
        // One argument means the first word is still being typed; a trailing space makes Bukkit
        // pass an empty last element.
        if (args.length == 1) {
            candidates.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("info")) {
            // Online player names are offered only for the second word, and only after info.
            Bukkit.getOnlinePlayers().forEach(player -> candidates.add(player.getName()));
        }
        // The last word is the one being completed; when it is empty every candidate is kept,
        // because every string starts with "".
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        // Case-insensitive prefix match, e.g. typing "RE" keeps "reload" and drops "alerts" and
        // "info".
        candidates.removeIf(candidate -> !candidate.toLowerCase().startsWith(typed));
        return candidates;
    }
}

/*
 * Bukkit plugin entry point that builds the shared services, creates one instance of each check
 * and wires them together. onEnable configures every check, hands each one to the listener for its
 * category and registers those listeners with the server. It adds the packet-level Timer check
 * through PacketEventsBridge only when a plugin named PacketEvents is loaded. The full check list
 * then goes to the /zenlenix command, and a repeating task starts that decays violation levels.
 * The order matters: config is saved before it is read, and checks are set up before their
 * listeners start receiving events.
 */
package dev.zenlenix.anticheat;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.combat.AutoClickerCheck;
import dev.zenlenix.anticheat.check.combat.KillAuraCheck;
import dev.zenlenix.anticheat.check.combat.ReachCheck;
import dev.zenlenix.anticheat.check.movement.FlyCheck;
import dev.zenlenix.anticheat.check.movement.JesusCheck;
import dev.zenlenix.anticheat.check.movement.NoFallCheck;
import dev.zenlenix.anticheat.check.movement.NoSlowCheck;
import dev.zenlenix.anticheat.check.movement.PhaseCheck;
import dev.zenlenix.anticheat.check.movement.SpeedCheck;
import dev.zenlenix.anticheat.check.movement.StepCheck;
import dev.zenlenix.anticheat.check.packet.TimerCheck;
import dev.zenlenix.anticheat.check.world.AutoToolCheck;
import dev.zenlenix.anticheat.check.world.FastBreakCheck;
import dev.zenlenix.anticheat.check.world.NukerCheck;
import dev.zenlenix.anticheat.check.world.ScaffoldCheck;
import dev.zenlenix.anticheat.command.ZenlenixCommand;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.exempt.ExemptionService;
import dev.zenlenix.anticheat.latency.LatencyService;
import dev.zenlenix.anticheat.listener.CombatListener;
import dev.zenlenix.anticheat.listener.MovementListener;
import dev.zenlenix.anticheat.listener.PlayerConnectionListener;
import dev.zenlenix.anticheat.listener.WorldListener;
import dev.zenlenix.anticheat.punish.AutoPunishManager;
import dev.zenlenix.anticheat.setback.SetbackService;
import dev.zenlenix.anticheat.violation.AlertManager;
import dev.zenlenix.anticheat.violation.ViolationManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Zenlenix extends JavaPlugin {

    /**
     * Kept as a field only so onDisable can reach it; it stays null if onEnable failed before the
     * assignment below.
     */
    private AlertManager alertManager;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder when none exists, so the managers
        // created next read real values.
        saveDefaultConfig();

        PlayerDataManager playerDataManager = new PlayerDataManager();
        ConfigManager configManager = new ConfigManager(this);
        AlertManager alertManager = new AlertManager(this, configManager);
        AutoPunishManager autoPunishManager = new AutoPunishManager(this);
        // Loaded before the ViolationManager that uses it is built.
        autoPunishManager.reload();
        ViolationManager violationManager = new ViolationManager(alertManager, playerDataManager, autoPunishManager);
        this.alertManager = alertManager;

        SpeedCheck speedCheck = new SpeedCheck();
        FlyCheck flyCheck = new FlyCheck();
        NoFallCheck noFallCheck = new NoFallCheck();
        JesusCheck jesusCheck = new JesusCheck();
        PhaseCheck phaseCheck = new PhaseCheck();
        StepCheck stepCheck = new StepCheck();
        NoSlowCheck noSlowCheck = new NoSlowCheck();
        ReachCheck reachCheck = new ReachCheck();
        KillAuraCheck killAuraCheck = new KillAuraCheck();
        AutoClickerCheck autoClickerCheck = new AutoClickerCheck();
        FastBreakCheck fastBreakCheck = new FastBreakCheck();
        NukerCheck nukerCheck = new NukerCheck();
        ScaffoldCheck scaffoldCheck = new ScaffoldCheck();
        AutoToolCheck autoToolCheck = new AutoToolCheck();

        // Wrapped in an ArrayList because List.of is immutable and the Timer check may be appended
        // further down.
        List<Check> allChecks =
                new ArrayList<>(List.of(
                        speedCheck, flyCheck, noFallCheck, jesusCheck, phaseCheck, stepCheck, noSlowCheck,
                        reachCheck, killAuraCheck, autoClickerCheck,
                        fastBreakCheck, nukerCheck, scaffoldCheck, autoToolCheck
                ));

        ExemptionService exemptionService = new ExemptionService();
        SetbackService setbackService = new SetbackService();
        LatencyService latencyService = new LatencyService();
        // Latency settings are read once here; the same instance goes to the connection listener
        // and the command.
        latencyService.reload(configManager);

        // Every check shares the one ExemptionService; common settings are applied first, then
        // refreshSettings reads the check's own keys.
        for (Check check : allChecks) {
            check.setExemptionService(exemptionService);
            configManager.applyCommonSettings(check);
            check.refreshSettings(configManager);
        }

        // The listeners receive the same check objects that sit in allChecks, so changes made
        // through the command on that list reach the running checks.
        MovementListener movementListener = new MovementListener(
                playerDataManager, violationManager, setbackService, speedCheck, flyCheck, noFallCheck,
                jesusCheck, phaseCheck, stepCheck, noSlowCheck
        );
        CombatListener combatListener = new CombatListener(
                playerDataManager, violationManager, reachCheck, killAuraCheck, autoClickerCheck
        );
        WorldListener worldListener = new WorldListener(
                playerDataManager, violationManager, configManager,
                fastBreakCheck, nukerCheck, scaffoldCheck, autoToolCheck
        );
        PlayerConnectionListener connectionListener = new PlayerConnectionListener(
                playerDataManager, configManager, latencyService
        );

        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(movementListener, this);
        pluginManager.registerEvents(combatListener, this);
        pluginManager.registerEvents(worldListener, this);
        pluginManager.registerEvents(connectionListener, this);

        // Lookup is by plugin name; PacketEventsBridge is called only on this branch.
        if (pluginManager.getPlugin("PacketEvents") != null) {
            TimerCheck timerCheck = PacketEventsBridge.tryEnable(
                    playerDataManager, violationManager, configManager, getLogger()
            );
            // A null return means the bridge failed and has already logged a warning, so the check
            // is left out of allChecks.
            if (timerCheck != null) {
                allChecks.add(timerCheck);
                getLogger().info("PacketEvents detected - packet-level Timer check enabled.");
            }
        } else {
            getLogger().warning("PacketEvents not installed - the packet-level Timer check is disabled. "
                    + "Install PacketEvents (https://modrinth.com/plugin/packetevents) to enable it; "
                    + "every other check in this plugin works fine without it.");
        }

        // Built after the optional Timer check is added, so the command sees 14 or 15 checks.
        ZenlenixCommand zenlenixCommand = new ZenlenixCommand(
                configManager, alertManager, playerDataManager, allChecks, worldListener, autoPunishManager,
                latencyService
        );
        // getCommand returns null when the command is missing from plugin.yml, which is why the
        // check is needed.
        PluginCommand command = getCommand("zenlenix");
        if (command != null) {
            command.setExecutor(zenlenixCommand);
            command.setTabCompleter(zenlenixCommand);
        } else {
            getLogger().warning("Could not register the /zenlenix command - is it declared in plugin.yml?");
        }

        // Both values are captured once, so a later config reload does not change the decay
        // schedule; an interval of 20 ticks runs decayAll about once a second.
        int intervalTicks = configManager.getDecayIntervalTicks();
        double decayAmount = configManager.getDecayAmount();
        // The same interval serves as both the first delay and the period.
        getServer().getScheduler().runTaskTimer(
                this, () -> violationManager.decayAll(decayAmount), intervalTicks, intervalTicks
        );

        getLogger().info("Zenlenix enabled: " + allChecks.size()
                + " checks active. Alert-only, no auto-punishment.");
    }

    @Override
    public void onDisable() {
        // Guards against onEnable having failed before alertManager was set.
        if (alertManager != null) {
            alertManager.shutdown();
        }
    }
}

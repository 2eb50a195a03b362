package dev.zenlenix.anticheat.listener;

import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.latency.LatencyService;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.util.Vector;

/**
 * Manages player data lifecycle and records every event that should temporarily relax
 * movement checks (teleports, respawns, damage hits, leaving a vehicle, gamemode changes,
 * riptide, etc). {@link dev.zenlenix.anticheat.exempt.ExemptionService} consults
 * {@link PlayerData#isInMovementGrace()} to skip analysis during these windows,
 * preventing false positives for players experiencing legitimate but abrupt movement changes.
 */
public class PlayerConnectionListener implements Listener {
    /**
     * Melee, sweep, projectile and explosion damage can push a player. Other causes such as fall
     * or fire grant no window.
     */
    private static final Set<EntityDamageEvent.DamageCause> KNOCKBACK_CAUSES = EnumSet.of(
            EntityDamageEvent.DamageCause.ENTITY_ATTACK,
            EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK,
            EntityDamageEvent.DamageCause.PROJECTILE,
            EntityDamageEvent.DamageCause.BLOCK_EXPLOSION,
            EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
    );

    private final PlayerDataManager playerDataManager;
    private final ConfigManager configManager;
    private final LatencyService latencyService;

    public PlayerConnectionListener(PlayerDataManager playerDataManager,
                                    ConfigManager configManager,
                                    LatencyService latencyService) {
        this.playerDataManager = playerDataManager;
        this.configManager = configManager;
        this.latencyService = latencyService;
    }

    private void grantGrace(Player player, long baseMillis) {
        PlayerData data = playerDataManager.get(player);
        // The latency bonus extends the configured base window. A 500 ms base with 200 ms ping and
        // factor 1.0 gives 700 ms.
        data.grantMovementGrace(baseMillis + latencyService.graceBonusMillis(player));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The result is unused here; grantGrace looks the data up again.
        playerDataManager.get(event.getPlayer());
        grantGrace(event.getPlayer(), configManager.getGraceOnJoinMillis());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Data is dropped on quit, so a rejoining player starts from fresh data plus the join
        // grace.
        playerDataManager.remove(event.getPlayer());
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        // This handler does not ignore cancelled events, so grace is granted even for a teleport
        // another listener cancels. The same applies to the other grace handlers here.
        grantGrace(event.getPlayer(), configManager.getGraceAfterTeleportMillis());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        grantGrace(event.getPlayer(), configManager.getGraceAfterRespawnMillis());
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Only player victims matter, since only their movement is checked.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Only causes that can produce knockback get the window, not every tiny chip damage.
        if (!KNOCKBACK_CAUSES.contains(event.getCause())) {
            return;
        }
        // The damage grace also applies when the hit is cancelled later, because the handler runs
        // at default priority without ignoreCancelled.
        grantGrace(player, configManager.getGraceAfterDamageMillis());
    }

    @EventHandler
    public void onVehicleExit(VehicleExitEvent event) {
        // Non-player passengers leaving vehicles are ignored.
        if (!(event.getExited() instanceof Player player)) {
            return;
        }
        grantGrace(player, configManager.getGraceAfterVehicleExitMillis());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        grantGrace(event.getPlayer(), configManager.getGraceAfterWorldChangeMillis());
    }

    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        // Grace is granted whether flight is being turned on or off.
        grantGrace(event.getPlayer(), configManager.getGraceAfterFlightToggleMillis());
    }

    @EventHandler
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        grantGrace(event.getPlayer(), configManager.getGraceAfterGameModeChangeMillis());
    }

    @EventHandler
    public void onRiptide(PlayerRiptideEvent event) {
        grantGrace(event.getPlayer(), configManager.getGraceAfterRiptideMillis());
    }

    /**
     * Records every velocity the server applies to a player, from any source. NOT limited to
     * {@link #KNOCKBACK_CAUSES} - that list gates grace windows, which are a separate concern;
     * this is always-on bookkeeping.
     *
     * MONITOR so this observes the vector that is actually applied after other listeners have
     * had a chance to alter it, without changing the event itself.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVelocity(PlayerVelocityEvent event) {
        // Only non-cancelled velocity events reach this point, so recorded vectors are ones the
        // server actually applies.
        PlayerData data = playerDataManager.get(event.getPlayer());
        Vector v = event.getVelocity();
        data.recordAppliedVelocity(v.getX(), v.getY(), v.getZ());
    }
}

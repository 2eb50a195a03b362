/*
 * Listens for damage dealt by a player to a living entity and for player arm swings, and passes
 * each to the combat checks along with the player's PlayerData and the shared ViolationManager. A
 * damage hit runs Reach and then KillAura, and the hit is cancelled when either one flags while
 * its prevention is enabled. Arm swings go only to AutoClickerCheck, and its result never cancels
 * anything.
 */
package dev.zenlenix.anticheat.listener;

import dev.zenlenix.anticheat.check.combat.AutoClickerCheck;
import dev.zenlenix.anticheat.check.combat.KillAuraCheck;
import dev.zenlenix.anticheat.check.combat.ReachCheck;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.violation.ViolationManager;

import io.papermc.paper.event.player.PlayerArmSwingEvent;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Routes combat actions (entity damage / arm swings) to combat checks and applies the
 * Reach and KillAura prevention settings.
 */
public class CombatListener implements Listener {
    private final PlayerDataManager playerDataManager;
    private final ViolationManager violationManager;
    private final ReachCheck reachCheck;
    private final KillAuraCheck killAuraCheck;
    private final AutoClickerCheck autoClickerCheck;

    public CombatListener(PlayerDataManager playerDataManager,
                          ViolationManager violationManager,
                          ReachCheck reachCheck,
                          KillAuraCheck killAuraCheck,
                          AutoClickerCheck autoClickerCheck) {
        this.playerDataManager = playerDataManager;
        this.violationManager = violationManager;
        this.reachCheck = reachCheck;
        this.killAuraCheck = killAuraCheck;
        this.autoClickerCheck = autoClickerCheck;
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Damage whose direct damager is not a Player entity returns here, for example a
        // projectile entity.
        if (!(event.getDamager() instanceof Player attacker)) {
            return;
        }
        // The combat checks take the target as a LivingEntity, so other damaged entities are
        // skipped.
        if (!(event.getEntity() instanceof LivingEntity target)) {
            return;
        }

        PlayerData data = playerDataManager.get(attacker);

        boolean cancel = false;
        // evaluate sits to the left of the && so it always runs, even with prevention off. Using
        // |= rather than || means KillAura is still evaluated after Reach has already flagged.
        cancel |= reachCheck.evaluate(attacker, data, violationManager, target) && reachCheck.isPreventEnabled();
        cancel |= killAuraCheck.evaluate(attacker, data, violationManager, target) && killAuraCheck.isPreventEnabled();

        // Because of ignoreCancelled, hits that another listener already cancelled never reach the
        // checks.
        if (cancel) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onArmSwing(PlayerArmSwingEvent event) {
        Player player = event.getPlayer();
        PlayerData data = playerDataManager.get(player);
        // The check's result is ignored, so swings are never blocked here.
        autoClickerCheck.evaluate(player, data, violationManager);
    }
}

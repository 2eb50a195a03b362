package dev.zenlenix.anticheat.violation;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.data.CheckState;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.punish.AutoPunishManager;

import org.bukkit.entity.Player;

/**
 * The single place a check result is turned into something real: a buffer
 * increment, a lifetime-count increment, a possible auto-punishment, and an
 * alert if the buffer crosses its threshold. Also owns the periodic buffer
 * decay.
 */
public class ViolationManager {

    /**
     * The partial buffer reset applied whenever an alert actually fires.
     * Intentionally not a full reset.
     */
    private static final double PARTIAL_RESET_FACTOR = 0.5;

    private final AlertManager alertManager;
    private final PlayerDataManager playerDataManager;
    private final AutoPunishManager autoPunishManager;

    public ViolationManager(AlertManager alertManager, PlayerDataManager playerDataManager,
                            AutoPunishManager autoPunishManager) {
        this.alertManager = alertManager;
        this.playerDataManager = playerDataManager;
        this.autoPunishManager = autoPunishManager;
    }

    /**
     * Called every time a check finds something worth reporting against this
     * player. Alerts are only sent once the buffer reaches the check's alert
     * threshold and its alert cooldown has passed.
     */
    public void flag(Player player, Check check, PlayerData data, String details) {
        CheckState state = data.getCheckState(check.getName());
        state.increaseBuffer(check.getVlIncrement());
        state.incrementLifetimeCount();

        // Runs on every flag, before and regardless of the alert threshold and cooldown.
        autoPunishManager.maybePunish(player, check, state);

        long now = System.currentTimeMillis();
        boolean pastThreshold = state.getBuffer() >= check.getAlertThreshold();
        // Both values are in milliseconds, measured from the last alert that actually fired.
        boolean pastCooldown = now - state.getLastAlertAt() >= check.getAlertCooldownMillis();

        if (pastThreshold && pastCooldown) {
            // The buffer is passed before the reset, so the alert shows the value that crossed the
            // threshold.
            alertManager.alert(player, check, state.getBuffer(), state.getLifetimeCount(), details);
            // The cooldown and reset apply only when an alert fires; flags that are suppressed by
            // the cooldown keep adding to the buffer.
            state.setLastAlertAt(now);
            state.partiallyResetBuffer(PARTIAL_RESET_FACTOR);
        }
    }

    /**
     * Walks every tracked player's checks and shaves the given amount off
     * each buffer, so a player has to produce several flags close together
     * to get an alert.
     */
    public void decayAll(double amount) {
        // Decays every tracked player's buffers, not only those of players who flagged recently.
        for (PlayerData data : playerDataManager.getAll().values()) {
            for (CheckState state : data.getAllCheckStates().values()) {
                state.decayBuffer(amount);
            }
        }
    }

    public int getLifetimeCount(PlayerData data, String checkName) {
        return data.getCheckState(checkName).getLifetimeCount();
    }
}

package dev.zenlenix.anticheat.exempt;

import dev.zenlenix.anticheat.data.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Single source of truth for "should movement checks run for this player?".
 *
 * Keeping a single method for the full exemption list - instead of scattering these conditions
 * across every check - keeps flying/creative/vehicle/etc. players from being flagged for
 * behavior that is normal for them, and keeps exemptions tunable in one place.
 *
 * Grace-period windows (teleport/respawn/damage/etc.) are tracked by
 * {@link PlayerData#isInMovementGrace} and reported through {@link #describeMovementExemption}.
 */
public class ExemptionService {

    /**
     * Returns true when movement-based checks should skip this player entirely, either because
     * the player is in a legitimately odd movement state (creative, flying, riding a vehicle,
     * gliding, riptiding, in a recent grace window after a teleport/damage/etc.) or is offline.
     */
    public boolean isMovementExempt(Player player, PlayerData data) {
        // Exempt exactly when a reason string exists, so this and describeMovementExemption cannot
        // disagree.
        return describeMovementExemption(player, data) != null;
    }

    /**
     * Returns a short human-readable reason when exempt, or null when checks should run.
     */
    public String describeMovementExemption(Player player, PlayerData data) {
        // Null or offline is checked first so every later call has a live player, and it outranks
        // every other reason.
        if (player == null || !player.isOnline()) {
            return "offline";
        }

        if (player.isDead()) {
            return "dead";
        }

        // Null data skips only the grace check; the state checks below still run.
        if (data != null && data.isInMovementGrace()) {
            return "recent grace window (teleport/respawn/knockback/etc.)";
        }

        GameMode mode = player.getGameMode();
        if (mode == GameMode.CREATIVE) {
            return "creative mode";
        }
        if (mode == GameMode.SPECTATOR) {
            return "spectator mode";
        }
        if (player.isFlying()) {
            return "flying";
        }
        if (player.isGliding()) {
            return "gliding (elytra)";
        }
        if (player.isInsideVehicle()) {
            return "inside a vehicle";
        }
        if (player.isRiptiding()) {
            return "riptiding (trident)";
        }
        if (player.isSleeping()) {
            return "sleeping";
        }
        if (player.getPotionEffect(PotionEffectType.LEVITATION) != null) {
            // Levitation produces legitimate upward "flight" movement - skip movement checks
            // entirely to avoid false positives on players with the effect.
            return "levitation effect";
        }

        // Null is the only "run the checks" result; every exempt path returns a non-null reason.
        return null;
    }
}

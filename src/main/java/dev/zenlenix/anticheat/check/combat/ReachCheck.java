package dev.zenlenix.anticheat.check.combat;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.util.MathUtil;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Measures the distance from the attacker's eye to the nearest point on the target's
 * bounding box, rather than to a single point on the target, and flags hits beyond
 * the configured maximum.
 */
public class ReachCheck extends Check {

    /**
     * Default of 3.02 blocks, measured to the hitbox surface rather than to the victim's position.
     */
    private double maxDistance = 3.02;

    public ReachCheck() {
        super("reach", CheckCategory.COMBAT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        maxDistance = config.getDouble("checks.combat.reach.max-distance", 3.02);
    }

    public boolean evaluate(
            Player attacker,
            PlayerData data,
            ViolationManager violationManager,
            LivingEntity victim
    ) {
        if (!shouldRun(attacker)) {
            return false;
        }

        // Measured from the attacker's eye, not their feet.
        double distance = MathUtil.distanceToBoundingBox(
                attacker.getEyeLocation().toVector(),
                victim.getBoundingBox()
        );

        // The test is strictly greater than, so a hit exactly at the limit passes.
        if (distance > maxDistance) {
            String details = String.format(
                    "hit %s at %.2f blocks from hitbox (limit %.2f)",
                    victim.getType().name(), distance, maxDistance
            );
            violationManager.flag(attacker, this, data, details);
            return true;
        }
        return false;
    }
}

package dev.zenlenix.anticheat.check.movement;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.predict.MovementPredictor;
import dev.zenlenix.anticheat.violation.ViolationManager;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * FlyCheck.
 *
 * You normally can't mid-air hover; vanilla gravity always pulls you down
 * after a small jump. Flight plugins and ascension clients defy this by
 * keeping vertical velocity at or near zero (or even positive) over many
 * sustained ticks while no bounce effect is active.
 *
 * We flag when the vertical delta rises past the physics prediction
 * after an unreasonably long stretch of airtime.
 */
public class FlyCheck extends Check {

    /** Max consecutive airborne ticks before we start analysing ascent. */
    private int baseMaxJumpAirTicks = 14;

    /** Small positive tolerance for timing jitter. */
    private double gravityTolerance = 0.05;

    /**
     * Blocks where staying in the air without falling is legitimate; a match at feet or head
     * height skips the check.
     */
    private static final Set<Material> CLIMBABLE = EnumSet.of(
            Material.LADDER, Material.VINE, Material.SCAFFOLDING,
            Material.TWISTING_VINES, Material.TWISTING_VINES_PLANT,
            Material.WEEPING_VINES, Material.WEEPING_VINES_PLANT,
            Material.CAVE_VINES, Material.CAVE_VINES_PLANT, Material.GLOW_LICHEN);

    public FlyCheck() {
        super("fly", CheckCategory.MOVEMENT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        baseMaxJumpAirTicks = config.getInt("checks.movement.fly.max-jump-air-ticks", 14);
        gravityTolerance = config.getDouble("checks.movement.fly.gravity-prediction-tolerance", 0.05);
    }

    /** Called from the listener with this move's vertical delta. */
    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager, double deltaY, boolean grounded) {
        if (!shouldRun(player)) {
            return false;
        }
        if (exemptionService.isMovementExempt(player, data)) {
            return false;
        }
        if (grounded) {
            // resting grounded is not our business — NoFall handles
            // the inverse case where they fake-claim ground while in the air
            return false;
        }
        if (player.isSwimming() || player.isInWater() || player.isInLava()) {
            // buoyancy makes liquid and liquid-surface hovering legitimate
            return false;
        }
        if (isOnClimbable(player)) {
            return false;
        }
        if (player.getPotionEffect(PotionEffectType.SLOW_FALLING) != null) {
            // slow_falling intentionally holds you in the air at a slow
            // glide, so an unchanged vertical velocity is expected, not a hack
            return false;
        }
        if (isAboveBounceBlock(player)) {
            // a bounce block below us is about to hurl us upward
            return false;
        }

        int jumpBoost = 0;
        PotionEffect boostEffect = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
        if (boostEffect != null) {
            jumpBoost = boostEffect.getAmplifier() + 1;
        }
        // Each jump boost level adds 6 ticks of grace. With the default 14, Jump Boost II gives 14
        // + 2 * 6 = 26 ticks.
        int maxJumpAirTicks = baseMaxJumpAirTicks + (jumpBoost * 6);

        int airTicks = data.getAirTicks();

        // Reaching exactly the limit still counts as grace; analysis starts on the tick after it.
        if (airTicks <= maxJumpAirTicks) {
            // normal jump grace-period — do not interfere
            return false;
        }

        // Predict this tick's vertical delta from the last one under gravity;
        // rising above that prediction means the player is defying gravity.
        double lastDelta = data.getLastVerticalDelta();
        double predictedDelta = MovementPredictor.predictVerticalDelta(lastDelta);

        // Flagging needs a strict excess over the prediction plus tolerance. With a prediction of
        // -0.5 and tolerance 0.05, a deltaY of -0.44 flags and -0.45 does not.
        boolean defyingGravity = deltaY > (predictedDelta + gravityTolerance);
        if (defyingGravity) {
            // Respect server-imposed vertical boosts before flagging.
            if (data.getVerticalVelocityAllowance() > MovementPredictor.GRAVITY) {
                // Any allowance greater than MovementPredictor.GRAVITY suppresses the flag for
                // this move entirely.
                return false;
            }

            String details = String.format(
                    "airborne %d ticks (limit ~%d): deltaY=%.3f but gravity predicts <=%.3f (defying gravity)",
                    airTicks, maxJumpAirTicks, deltaY, predictedDelta + gravityTolerance);
            violationManager.flag(player, this, data, details);
            return true;
        }

        return false;
    }

    private boolean isOnClimbable(Player player) {
        Material feet = player.getLocation().getBlock().getType();
        if (CLIMBABLE.contains(feet)) {
            return true;
        }
        // Also catches a climbable block one above the feet, such as a vine at head height.
        Material headLevel = player.getLocation().clone().add(0, 1, 0).getBlock().getType();
        return CLIMBABLE.contains(headLevel);
    }

    // slime blocks and beds both launch the player upward on contact,
    // so look up to three blocks below for one
    private boolean isAboveBounceBlock(Player player) {
        Location base = player.getLocation();
        // Starts at dy = 1, so the block at the feet is not inspected, only the three below it.
        for (int dy = 1; dy <= 3; dy++) {
            Material below = base.clone().subtract(0, dy, 0).getBlock().getType();
            // The "_BED" suffix match on the enum name covers every bed colour.
            if (below == Material.SLIME_BLOCK || below.toString().endsWith("_BED")) {
                return true;
            }
        }
        return false;
    }
}

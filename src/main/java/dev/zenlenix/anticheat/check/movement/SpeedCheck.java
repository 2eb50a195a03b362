package dev.zenlenix.anticheat.check.movement;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.util.MathUtil;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * SpeedCheck.
 *
 * Every vanilla action has a well-known maximum horizontal velocity cap
 * based on sprint/sneak state, current block types, potion effects, and
 * item enchantments. We compute the maximum expected horizontal distance
 * for the move the player just made and flag when reality exceeds the
 * allowance by a configurable margin.
 */
public class SpeedCheck extends Check {

    /** Vanilla walking speed on flat ground. */
    private static final double BASE_WALK_SPEED = 0.2158;

    /** Vanilla sprinting speed on flat ground. */
    private static final double BASE_SPRINT_SPEED = 0.2806;

    /** Vanilla sneaking speed. */
    private static final double BASE_SNEAK_SPEED = 0.065;

    /** Swim speed without any depth-strider enchantment. */
    private static final double BASE_SWIM_SPEED = 0.115;

    /** Ice keeps most of a sprint-jump's speed from one landing to the next. */
    private static final double ICE_SPEED_MULTIPLIER = 1.5;

    /** Small generosity for server lag, floating-point drift, and client prediction differences. */
    private double toleranceMultiplier = 1.35;

    public SpeedCheck() {
        super("speed", CheckCategory.MOVEMENT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        toleranceMultiplier = config.getDouble("checks.movement.speed.tolerance-multiplier", 1.35);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager, Location from, Location to) {
        if (!shouldRun(player)) {
            return false;
        }
        if (exemptionService.isMovementExempt(player, data)) {
            return false;
        }

        double horizontalDistance = MathUtil.horizontalDistance(from, to);
        double velocityAllowance = data.getHorizontalVelocityAllowance();
        // The tolerance scales the computed cap, including the sprint-jump bonus, but not the
        // velocity allowance. Walking gives 0.2158 * 1.35 = 0.2913 plus any allowance.
        double cap = computeExpectedCap(player, data) * toleranceMultiplier + velocityAllowance;

        if (horizontalDistance > cap) {
            String details = String.format("moved %.3f blocks horizontally (cap ~%.3f%s)", horizontalDistance, cap,
                    velocityAllowance > 0 ? String.format(", incl %.3f knockback allowance", velocityAllowance) : "");
            violationManager.flag(player, this, data, details);
            return true;
        }
        return false;
    }

    private double computeExpectedCap(Player player, PlayerData data) {
        double base;
        // Swimming takes precedence over everything else. Sprinting while sneaking falls through
        // to sneak speed.
        if (player.isSwimming()) {
            // Each Depth Strider level adds 35%: level 3 gives 0.115 * 2.05 = 0.2358.
            base = BASE_SWIM_SPEED * (1.0 + getDepthStriderLevel(player) * 0.35);
        } else if (player.isSprinting() && !player.isSneaking()) {
            base = BASE_SPRINT_SPEED;
        } else if (player.isSneaking()) {
            base = BASE_SNEAK_SPEED;
        } else {
            base = BASE_WALK_SPEED;
        }

        // The multipliers compound. Sprinting with Speed II on ice gives 0.2806 * 1.4 * 1.5 =
        // 0.5893.
        base *= speedPotionMultiplier(player);
        base *= soulSpeedBonus(player);
        base *= iceBonus(data);

        // jump-sprint boost — vanilla adds extra forward velocity on the first
        // airborne ticks after a sprint-jump that raises the cap above plain sprint
        base += sprintJumpBonus(player, data);

        return base;
    }

    private double sprintJumpBonus(Player player, PlayerData data) {
        if (!player.isSprinting()) {
            return 0.0;
        }
        if (player.isOnGround()) {
            return 0.0;
        }
        // The bonus applies while sprinting, off the ground, for air ticks 0 to 3.
        if (data.getAirTicks() > 3) {
            return 0.0;
        }
        return 0.2;
    }

    /**
     * Package-private and static so NoSlowCheck can reuse the same potion scaling.
     */
    static double speedPotionMultiplier(Player player) {
        double multiplier = 1.0;
        PotionEffect speed = player.getPotionEffect(PotionEffectType.SPEED);
        if (speed != null) {
            // Speed adds 20% per level. Slowness removes 15% per level, clamped at 0, so Slowness
            // VII (amplifier 6) gives 0 rather than a negative cap.
            multiplier *= 1.0 + (0.20 * (speed.getAmplifier() + 1));
        }
        PotionEffect slowness = player.getPotionEffect(PotionEffectType.SLOWNESS);
        if (slowness != null) {
            multiplier *= Math.max(0.0, 1.0 - (0.15 * (slowness.getAmplifier() + 1)));
        }
        return multiplier;
    }

    private double soulSpeedBonus(Player player) {
        int level = getBootsEnchantLevel(player, Enchantment.SOUL_SPEED);
        if (level <= 0) {
            return 1.0;
        }
        // soul speed only applies on soul sand/soul soil
        Location below = player.getLocation().clone().subtract(0, 0.1, 0);
        Material underfoot = below.getBlock().getType();
        boolean onSoulBlock = underfoot == Material.SOUL_SAND || underfoot == Material.SOUL_SOIL;
        if (!onSoulBlock) {
            return 1.0;
        }
        // Each level adds 10.5%: level 3 gives 1.315.
        return 1.0 + 0.105 * level;
    }

    private double iceBonus(PlayerData data) {
        // look at the last ground stood on, as ice speed carries on through a jump
        Location lastGround = data.getLastGroundLocation();
        // Without a recorded ground location there is no ice bonus.
        if (lastGround == null) {
            return 1.0;
        }
        Material underfoot = lastGround.clone().subtract(0, 0.1, 0).getBlock().getType();
        // The "ICE" suffix matches every material whose enum name ends in ICE, and all of them get
        // the same 1.5.
        return underfoot.toString().endsWith("ICE") ? ICE_SPEED_MULTIPLIER : 1.0;
    }

    private double getDepthStriderLevel(Player player) {
        return getBootsEnchantLevel(player, Enchantment.DEPTH_STRIDER);
    }

    private int getBootsEnchantLevel(Player player, Enchantment enchantment) {
        ItemStack boots = player.getInventory().getBoots();
        if (boots == null) {
            return 0;
        }
        return boots.getEnchantmentLevel(enchantment);
    }
}

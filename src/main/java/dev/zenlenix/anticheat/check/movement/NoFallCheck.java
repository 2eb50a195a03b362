package dev.zenlenix.anticheat.check.movement;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * NoFallCheck.
 *
 * After a sustained fall, an honest client's on-ground flag will only
 * flip to true once the player is truly standing on collidable
 * geometry. A NoFall hack toggles the on-ground flag to true
 * while the player is still in open air, stripping fall damage
 * without ever bringing them back into physical contact with a surface.
 */
public class NoFallCheck extends Check {

    /** Offsets of the player's 0.6-wide hitbox corners from its centre. */
    private static final double[] HITBOX_CORNER_OFFSETS = {-0.3, 0.3};

    /** Minimum fall distance before we care whether ground is real. */
    private double minSuspiciousFallDistance = 5.0;

    public NoFallCheck() {
        super("nofall", CheckCategory.MOVEMENT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        minSuspiciousFallDistance = config.getDouble("checks.movement.nofall.min-suspicious-fall-distance", 5.0);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager, Location to, boolean reportedOnGround) {
        if (!shouldRun(player)) {
            return false;
        }
        if (exemptionService.isMovementExempt(player, data)) {
            return false;
        }
        if (!reportedOnGround) {
            return false;
        }

        double fallDistance = data.getAccumulatedFallDistance();
        // The comparison is strict, so a fall exactly equal to the threshold is examined.
        if (fallDistance < minSuspiciousFallDistance) {
            return false;
        }

        if (player.isSwimming() || player.isInWater()) {
            // Landing in water legitimately cancels the fall.
            return false;
        }

        if (!hasRealGroundNearby(to)) {
            String details = String.format(
                    "claimed on-ground after %.1f blocks of fall with no solid block " +
                    "within reach of feet", fallDistance);
            violationManager.flag(player, this, data, details);
            // The flag is always raised. Damage is applied only when prevention is enabled.
            if (isPreventEnabled()) {
                // deal the fall damage the fake landing avoided
                applyDodgedFallDamage(player, fallDistance);
            }
            return true;
        }

        return false;
    }

    private void applyDodgedFallDamage(Player player, double fallDistance) {
        // first 3 blocks (more with jump boost) are free,
        // each block beyond that deals 1 damage
        int jumpBoost = 0;
        PotionEffect boostEffect = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
        if (boostEffect != null) {
            jumpBoost = boostEffect.getAmplifier() + 1;
        }
        double safeFallDistance = 3.0 + jumpBoost;
        double rawDamage = Math.ceil(fallDistance - safeFallDistance);
        // Covers falls at or under the safe distance, which give zero or negative values.
        if (rawDamage <= 0) {
            return;
        }

        DamageSource fallDamageSource = DamageSource
                .builder(DamageType.FALL)
                .build();
        player.damage(rawDamage, fallDamageSource);
    }

    private boolean hasRealGroundNearby(Location location) {
        // Look at both the block at the feet and the one below it to absorb
        // partial-block heights such as slabs and carpets, under each corner
        // of the hitbox so that a landing on a block's edge counts
        for (double dx : HITBOX_CORNER_OFFSETS) {
            // The four offset pairs sample each corner column of the hitbox. That is up to eight
            // block lookups before giving up.
            for (double dz : HITBOX_CORNER_OFFSETS) {
                Block base = location.clone().add(dx, 0, dz).getBlock();
                if (isSupportive(base.getType())) {
                    return true;
                }
                // The block one below catches landings where the feet sit inside a partial block's
                // space, above the real support.
                Block oneBelow = base.getRelative(BlockFace.DOWN, 1);
                if (isSupportive(oneBelow.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSupportive(Material material) {
        if (material.isAir()) {
            return false;
        }
        return material.isSolid() || material.isOccluding();
    }
}

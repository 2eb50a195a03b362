package dev.zenlenix.anticheat.check.movement;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Detects vertical movements that would only make sense as step-ups
 * without the player ever leaving the ground.
 *
 * Besides the Y delta, this check skips players who:
 *   - are colliding with another entity.
 *   - are standing on or above a button, pressure plate, lever or tripwire.
 *   - are swimming or in water.
 */
public class StepCheck extends Check {

    /**
     * Players whose feet block, or the block under it, is one of these materials are skipped by
     * isOnThinInteractable.
     */
    private static final Set<Material> THIN_INTERACTABLE = EnumSet.of(
            Material.STONE_BUTTON, Material.OAK_BUTTON, Material.SPRUCE_BUTTON, Material.BIRCH_BUTTON,
            Material.JUNGLE_BUTTON, Material.ACACIA_BUTTON, Material.DARK_OAK_BUTTON,
            Material.MANGROVE_BUTTON, Material.CHERRY_BUTTON, Material.BAMBOO_BUTTON,
            Material.CRIMSON_BUTTON, Material.WARPED_BUTTON, Material.POLISHED_BLACKSTONE_BUTTON,
            Material.STONE_PRESSURE_PLATE, Material.OAK_PRESSURE_PLATE, Material.SPRUCE_PRESSURE_PLATE,
            Material.BIRCH_PRESSURE_PLATE, Material.JUNGLE_PRESSURE_PLATE, Material.ACACIA_PRESSURE_PLATE,
            Material.DARK_OAK_PRESSURE_PLATE, Material.MANGROVE_PRESSURE_PLATE, Material.CHERRY_PRESSURE_PLATE,
            Material.BAMBOO_PRESSURE_PLATE, Material.CRIMSON_PRESSURE_PLATE, Material.WARPED_PRESSURE_PLATE,
            Material.LIGHT_WEIGHTED_PRESSURE_PLATE, Material.HEAVY_WEIGHTED_PRESSURE_PLATE,
            Material.POLISHED_BLACKSTONE_PRESSURE_PLATE, Material.LEVER, Material.TRIPWIRE
    );

    /**
     * These defaults apply until refreshSettings runs, and refreshSettings falls back to the same
     * values when a key is missing.
     */
    private double maxStepHeight = 0.65;
    private double entityCollisionRadius = 0.6;

    public StepCheck() {
        super("step", CheckCategory.MOVEMENT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        this.maxStepHeight = config.getDouble("checks.movement.step.max-step-height", 0.65);
        this.entityCollisionRadius = config.getDouble("checks.movement.step.entity-collision-radius", 0.6);
    }

    /**
     * @return true if a violation was raised.
     */
    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager,
                            double deltaY, boolean grounded) {
        if (!shouldRun(player)) return false;
        if (exemptionService.isMovementExempt(player, data)) return false;
        // The cheap flag checks come first, so the block and entity lookups below run only for
        // grounded players who have no air ticks and are not in water.
        if (!grounded) return false;

        // Step-ups happen while walking on the ground; any recorded air
        // ticks mean the movement is not treated as a step.
        if (data.getAirTicks() > 0) return false;

        if (player.isSwimming() || player.isInWater()) return false;

        if (isOnThinInteractable(player)) return false;
        if (isCollidingWithEntity(player)) return false;

        // Strictly greater, so a delta equal to the limit passes and a drop never flags. With the
        // 0.65 default, 0.6 passes and 1.0 flags.
        if (deltaY > maxStepHeight) {
            String details = String.format(
                    "stepped up %.3f blocks (limit %.3f) without leaving the ground",
                    deltaY, maxStepHeight
            );
            violationManager.flag(player, this, data, details);
            return true;
        }

        return false;
    }

    private boolean isOnThinInteractable(Player player) {
        Material feet = player.getLocation().getBlock().getType();
        if (THIN_INTERACTABLE.contains(feet)) return true;
        // Also check the block directly below the player's feet.
        Material below = player.getLocation().clone().subtract(0, 1, 0).getBlock().getType();
        return THIN_INTERACTABLE.contains(below);
    }

    private boolean isCollidingWithEntity(Player player) {
        // The radius only bounds which entities are candidates. A player is exempt only when an
        // entity's bounding box actually overlaps the player's.
        for (Entity nearby : player.getNearbyEntities(entityCollisionRadius,
                entityCollisionRadius, entityCollisionRadius)) {
            if (nearby.getBoundingBox().overlaps(player.getBoundingBox())) return true;
        }
        return false;
    }
}

package dev.zenlenix.anticheat.check.movement;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * JesusCheck.
 *
 * In vanilla Minecraft, walking on the surface of water is physically
 * impossible: water blocks have no collision shape. This check
 * therefore treats an on-ground claim while occupying a water block
 * (without swimming and with no solid block below) as Jesus.
 */
public class JesusCheck extends Check {

    public JesusCheck() {
        super("jesus", CheckCategory.MOVEMENT);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager, Location to, boolean reportedOnGround) {
        if (!shouldRun(player)) {
            return false;
        }
        if (exemptionService.isMovementExempt(player, data)) {
            return false;
        }
        if (!reportedOnGround) {
            // Not claiming ground in the first place -> nothing to flag.
            return false;
        }
        if (player.isSwimming()) {
            // Swim mode legitimately keeps them in water.
            return false;
        }

        Block feet = to.getBlock();
        // Only an exact WATER type matches. Waterlogged blocks report their own material, so they
        // are not treated as open water.
        if (feet.getType() != Material.WATER) {
            return false;
        }
        // check the block under the feet to confirm there's no legitimate support
        Block below = feet.getRelative(BlockFace.DOWN);
        // A solid or occluding block directly under the water means the player may be standing on
        // the floor of shallow water. The on-ground claim is then plausible.
        if (isSolidFloor(below.getType())) {
            return false;
        }

        violationManager.flag(player, this, data, "registered on-ground while standing on open water");
        return true;
    }

    private boolean isSolidFloor(Material material) {
        // Air is excluded first. Anything else that is solid or occluding counts as a floor.
        return !material.isAir() && (material.isSolid() || material.isOccluding());
    }
}

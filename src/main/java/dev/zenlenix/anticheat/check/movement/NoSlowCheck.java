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

/**
 * NoSlowCheck.
 *
 * Vanilla forces a significant horizontal speed reduction whenever
 * the player is actively using an item (eating, drawing a bow,
 * blocking with a shield) or is stuck inside a slow-moving block
 * (soul sand/soil, cobweb, powder snow, sweet berry bush). A
 * NoSlow hack simply ignores these states and applies normal
 * walking speed instead.
 */
public class NoSlowCheck extends Check {

    private static final double BASE_WALK_SPEED = 0.2158;

    private double itemUseSpeedMultiplier = 0.65;
    private double soulSandSpeedMultiplier = 0.55;
    private double cobwebSpeedMultiplier = 0.45;
    private double powderSnowSpeedMultiplier = 0.45;
    private double berryBushSpeedMultiplier = 0.55;

    public NoSlowCheck() {
        super("noslow", CheckCategory.MOVEMENT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        itemUseSpeedMultiplier = config.getDouble("checks.movement.noslow.slowed-speed-multiplier", 0.65);
        soulSandSpeedMultiplier = config.getDouble("checks.movement.noslow.soul-sand-speed-multiplier", 0.55);
        cobwebSpeedMultiplier = config.getDouble("checks.movement.noslow.cobweb-speed-multiplier", 0.45);
        powderSnowSpeedMultiplier = config.getDouble("checks.movement.noslow.powder-snow-speed-multiplier", 0.45);
        berryBushSpeedMultiplier = config.getDouble("checks.movement.noslow.berry-bush-speed-multiplier", 0.55);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager, Location from, Location to) {
        if (!shouldRun(player)) {
            return false;
        }
        if (exemptionService.isMovementExempt(player, data)) {
            return false;
        }

        // we check all active slowdown sources and take the STRICTEST one,
        // rather than allowing whichever happens to be checked last to
        // silently overwrite a more severe multiplier above it
        String activeSourceName = null;
        // Any active source replaces this starting value. It stays infinite only when no source is
        // active, and that case returns before the cap is computed.
        double strictestMultiplier = Double.POSITIVE_INFINITY;

        ItemStack activeItem = player.getItemInUse();
        // The strict comparison means ties keep the earlier source's name. With defaults, soul
        // sand and a berry bush (both 0.55) report "soul sand/soil".
        if (activeItem != null && itemUseSpeedMultiplier < strictestMultiplier) {
            strictestMultiplier = itemUseSpeedMultiplier;
            activeSourceName = "using " + activeItem.getType();
        }

        if (isOnSoulSandWithoutBoost(player) && soulSandSpeedMultiplier < strictestMultiplier) {
            strictestMultiplier = soulSandSpeedMultiplier;
            activeSourceName = "soul sand/soil";
        }
        if (isTouchingCobweb(player) && cobwebSpeedMultiplier < strictestMultiplier) {
            strictestMultiplier = cobwebSpeedMultiplier;
            activeSourceName = "a cobweb";
        }
        if (isInPowderSnowWithoutLeatherBoots(player) && powderSnowSpeedMultiplier < strictestMultiplier) {
            strictestMultiplier = powderSnowSpeedMultiplier;
            activeSourceName = "powder snow";
        }
        if (isInSweetBerryBush(player) && berryBushSpeedMultiplier < strictestMultiplier) {
            strictestMultiplier = berryBushSpeedMultiplier;
            activeSourceName = "a sweet berry bush";
        }

        if (activeSourceName == null) {
            return false;
        }

        double horizontalDistance = MathUtil.horizontalDistance(from, to);
        // The cap is built on walking speed even while sprinting, and unlike SpeedCheck it applies
        // no tolerance multiplier. Example: cobweb 0.2158 * 0.45 = 0.0971, and with Speed I (1.2)
        // 0.1165, plus any velocity allowance.
        double cap = BASE_WALK_SPEED * strictestMultiplier * SpeedCheck.speedPotionMultiplier(player)
                + data.getHorizontalVelocityAllowance();

        if (horizontalDistance > cap) {
            String details = String.format(
                    "moved %.3f blocks while %s should be slowing them (cap ~%.3f)",
                    horizontalDistance, activeSourceName, cap);
            violationManager.flag(player, this, data, details);
            return true;
        }
        return false;
    }

    private boolean isOnSoulSandWithoutBoost(Player player) {
        // Sampling 0.1 below the feet reads the block being stood on rather than the block at foot
        // height.
        Material underfoot = player.getLocation().clone().subtract(0, 0.1, 0).getBlock().getType();
        boolean onSoulBlock = underfoot == Material.SOUL_SAND || underfoot == Material.SOUL_SOIL;
        if (!onSoulBlock) {
            return false;
        }
        // soul speed enchantment on boots negates the slowdown entirely,
        // so only flag if it's absent
        ItemStack boots = player.getInventory().getBoots();
        // Missing boots give level 0. Any Soul Speed level of 1 or more removes soul sand as a
        // slowdown source.
        int soulSpeedLevel = boots == null ? 0 : boots.getEnchantmentLevel(Enchantment.SOUL_SPEED);
        return soulSpeedLevel <= 0;
    }

    private boolean isTouchingCobweb(Player player) {
        Location feet = player.getLocation();
        Location chest = feet.clone().add(0, 1, 0);
        // A cobweb at feet or one block above counts.
        return feet.getBlock().getType() == Material.COBWEB || chest.getBlock().getType() == Material.COBWEB;
    }

    private boolean isInPowderSnowWithoutLeatherBoots(Player player) {
        if (player.getLocation().getBlock().getType() != Material.POWDER_SNOW) {
            return false;
        }
        ItemStack boots = player.getInventory().getBoots();
        // leather boots fully negate powder snow slowdown in vanilla
        return boots == null || boots.getType() != Material.LEATHER_BOOTS;
    }

    private boolean isInSweetBerryBush(Player player) {
        return player.getLocation().getBlock().getType() == Material.SWEET_BERRY_BUSH;
    }
}

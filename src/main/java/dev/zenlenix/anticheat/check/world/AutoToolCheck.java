/*
 * Flags a block break that comes very soon after a hotbar switch, but only when the tool used is
 * the broken block's preferred tool. The last switch time comes from PlayerData. Creative and
 * spectator players, a null tool, or no recorded switch all skip the check.
 */
package dev.zenlenix.anticheat.check.world;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Detects players that switch to their best-mining tool milliseconds before
 * breaking a block — a signature of auto-tool modules.
 */
public class AutoToolCheck extends Check {

    private long maxSwitchToBreakMs = 50L;

    public AutoToolCheck() {
        super("autotool", CheckCategory.WORLD);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        this.maxSwitchToBreakMs = config.getLong(
                "checks.world.autotool.max-switch-to-break-ms", 50L);
    }

    public boolean evaluate(Player player, PlayerData data, ViolationManager violationManager,
                            Block brokenBlock, ItemStack toolUsed) {
        if (!shouldRun(player)) return false;
        GameMode mode = player.getGameMode();
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) return false;
        if (toolUsed == null) return false;

        long lastSwitchAt = data.getLastHotbarSwitchAt();
        // A stored time of zero means no hotbar switch has been recorded yet.
        if (lastSwitchAt == 0L) return false;

        long sinceSwitch = System.currentTimeMillis() - lastSwitchAt;
        // For example, a switch at 1000 ms and a break at 1030 ms gives 30, within the default 50,
        // so checking continues. A break at 1060 ms gives 60, which returns early.
        if (sinceSwitch > maxSwitchToBreakMs) return false;

        // A fast switch to a tool that is not preferred for this block is not reported.
        if (!brokenBlock.isPreferredTool(toolUsed)) return false;

        String details = String.format(
                "switched to preferred tool %dms before breaking %s (threshold %dms)",
                sinceSwitch, brokenBlock.getType().name(), maxSwitchToBreakMs);

        violationManager.flag(player, this, data, details);
        return true;
    }
}

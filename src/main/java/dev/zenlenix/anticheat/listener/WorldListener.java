/*
 * Routes block digging, breaking, placing and hotbar changes to the world checks, and keeps
 * dig-start and hotbar-switch timestamps in PlayerData for those checks. A BlockDamageEvent marks
 * when digging of a new block begins. A later BlockBreakEvent runs FastBreak, Nuker and AutoTool
 * and cancels the break if any prevention-enabled check flags. Block placement runs ScaffoldCheck
 * in the same way. Events already cancelled by other listeners are skipped for damage, break and
 * place.
 */
package dev.zenlenix.anticheat.listener;

import dev.zenlenix.anticheat.check.world.AutoToolCheck;
import dev.zenlenix.anticheat.check.world.FastBreakCheck;
import dev.zenlenix.anticheat.check.world.NukerCheck;
import dev.zenlenix.anticheat.check.world.ScaffoldCheck;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Routes block-level interactions (breaking, placing, digging) to world checks and applies
 * their prevention settings.
 */
public class WorldListener implements Listener {
    private final PlayerDataManager playerDataManager;
    private final ViolationManager violationManager;
    private final ConfigManager configManager;
    private final FastBreakCheck fastBreakCheck;
    private final NukerCheck nukerCheck;
    private final ScaffoldCheck scaffoldCheck;
    private final AutoToolCheck autoToolCheck;

    public WorldListener(PlayerDataManager playerDataManager,
                         ViolationManager violationManager,
                         ConfigManager configManager,
                         FastBreakCheck fastBreakCheck,
                         NukerCheck nukerCheck,
                         ScaffoldCheck scaffoldCheck,
                         AutoToolCheck autoToolCheck) {
        this.playerDataManager = playerDataManager;
        this.violationManager = violationManager;
        this.configManager = configManager;
        this.fastBreakCheck = fastBreakCheck;
        this.nukerCheck = nukerCheck;
        this.scaffoldCheck = scaffoldCheck;
        this.autoToolCheck = autoToolCheck;
    }

    /** Reloads world-related setting caches. */
    public void refreshSettings() {
        // Nothing is cached here yet.
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event) {
        PlayerData data = playerDataManager.get(event.getPlayer());
        Location target = event.getBlock().getLocation();
        // This is null until the player has damaged a block, and then isSamePosition treats it as
        // a new dig.
        Location currentTarget = data.getCurrentDigLocation();

        // A new dig only starts when the player switches to a different block.
        if (!isSamePosition(currentTarget, target)) {
            // Repeated damage on the same block keeps the first start time. Hitting a block at
            // t=1000 and again at t=1200 leaves the start at 1000, so dig time is measured from
            // the first hit.
            data.startDig(System.currentTimeMillis(), target);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        PlayerData data = playerDataManager.get(player);

        boolean cancel = false;
        // evaluate comes before the && so every check records violations even when prevention is
        // off. |= ensures all three checks run even if one has already flagged.
        cancel |= fastBreakCheck.evaluate(player, data, violationManager, event.getBlock())
                && fastBreakCheck.isPreventEnabled();
        cancel |= nukerCheck.evaluate(player, data, violationManager, event.getBlock())
                && nukerCheck.isPreventEnabled();

        // The tool is read from the main hand at the moment of the break, not at the start of the
        // dig.
        ItemStack tool = player.getInventory().getItemInMainHand();
        cancel |= autoToolCheck.evaluate(player, data, violationManager, event.getBlock(), tool)
                && autoToolCheck.isPreventEnabled();

        if (cancel) {
            // Cancelling the break leaves the block in place.
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        PlayerData data = playerDataManager.get(player);
        // Evaluation always happens; the placement is cancelled only if the check flags and
        // prevention is enabled.
        boolean flagged = scaffoldCheck.evaluate(player, data, violationManager, event.getBlockPlaced());
        if (flagged && scaffoldCheck.isPreventEnabled()) {
            event.setCancelled(true);
        }
    }

    /**
     * Records when the player changes hotbar slot, for use by {@link AutoToolCheck}.
     */
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        PlayerData data = playerDataManager.get(event.getPlayer());
        // Uses the same wall clock as startDig, so hotbar-switch times and dig start times can be
        // compared directly.
        data.recordHotbarSwitch(System.currentTimeMillis(), event.getNewSlot());
    }

    /**
     * Matches on world and block coordinates only, ignoring any fractional position within a
     * block.
     */
    private boolean isSamePosition(Location first, Location second) {
        // A missing location counts as different, which forces a new dig to start.
        if (first == null || second == null) {
            return false;
        }
        // Locations in different or unloaded worlds never match, even if their coordinates are
        // equal.
        if (first.getWorld() == null || second.getWorld() == null || !first.getWorld().equals(second.getWorld())) {
            return false;
        }
        // getBlockX floors the coordinate, so x 10.2 and 10.9 both give block 10 and count as the
        // same block.
        return first.getBlockX() == second.getBlockX()
                && first.getBlockY() == second.getBlockY()
                && first.getBlockZ() == second.getBlockZ();
    }
}

package dev.zenlenix.anticheat.setback;

import dev.zenlenix.anticheat.data.PlayerData;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Snaps a player back to their stored setback position after a flagged
 * movement, or cancels the move when that isn't possible.
 */
public class SetbackService {

    /**
     * A player can only be snapped back if they have *some* stored
     * position to return to.
     */
    public boolean hasAnchor(PlayerData data) {
        // The anchor's world is not checked here; applySetback still cancels when the anchor is in
        // another world.
        return data.getSetbackLocation() != null;
    }

    /**
     * Sends the offending move back to the anchor position instead of where
     * the player was actually trying to go.
     *
     * If no anchor exists, or it is in another world, falls back to
     * cancelling the move outright.
     */
    public void applySetback(PlayerMoveEvent event, Player player, PlayerData data) {
        Location anchor = data.getSetbackLocation();
        Location to = event.getTo();
        // If the anchor is missing, its world is null or unloaded, or it is in a different world,
        // the move is cancelled rather than redirected.
        if (anchor == null || to == null || anchor.getWorld() == null || !anchor.getWorld().equals(to.getWorld())) {
            event.setCancelled(true);
            return;
        }
        // Keep whatever yaw/pitch the player's camera just sent.
        Location target = new Location(anchor.getWorld(), anchor.getX(), anchor.getY(), anchor.getZ(),
                to.getYaw(), to.getPitch());
        event.setTo(target);
    }
}

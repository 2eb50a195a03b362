// Stand-in (stubs/) of Bukkit's PlayerTeleportEvent. Like Bukkit's, its handlers are its own:
// it does not reach PlayerMoveEvent handlers.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {

    public PlayerTeleportEvent(Player player) {
        super(player);
    }
}

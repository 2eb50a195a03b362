// Stand-in (stubs/) of Bukkit's PlayerRiptideEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRiptideEvent extends PlayerEvent {

    public PlayerRiptideEvent(Player player) {
        super(player);
    }
}

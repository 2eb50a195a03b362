// Stand-in (stubs/) of Bukkit's PlayerToggleFlightEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleFlightEvent extends PlayerEvent {

    public PlayerToggleFlightEvent(Player player) {
        super(player);
    }
}

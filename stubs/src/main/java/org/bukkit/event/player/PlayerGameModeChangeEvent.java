// Stand-in (stubs/) of Bukkit's PlayerGameModeChangeEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerGameModeChangeEvent extends PlayerEvent {

    public PlayerGameModeChangeEvent(Player player) {
        super(player);
    }
}

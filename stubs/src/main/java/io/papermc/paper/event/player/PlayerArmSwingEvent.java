// Stand-in (stubs/) of Paper's PlayerArmSwingEvent.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Paper's class extends PlayerAnimationEvent and also takes the hand; this one holds only the
 * player.
 */
public class PlayerArmSwingEvent extends PlayerEvent {

    public PlayerArmSwingEvent(Player player) {
        super(player);
    }
}

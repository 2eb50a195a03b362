// Stand-in (stubs/) of Bukkit's PlayerVelocityEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerVelocityEvent extends PlayerEvent {

    /**
     * The velocity is fixed here; Bukkit's event lets handlers replace it with setVelocity.
     */
    private final Vector velocity;

    public PlayerVelocityEvent(Player player, Vector velocity) {
        super(player);
        this.velocity = velocity;
    }

    public Vector getVelocity() {
        return velocity;
    }
}

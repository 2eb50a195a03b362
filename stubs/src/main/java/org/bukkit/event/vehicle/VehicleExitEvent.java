// Stand-in (stubs/) of Bukkit's VehicleExitEvent.
package org.bukkit.event.vehicle;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class VehicleExitEvent extends Event {

    private final LivingEntity exited;

    /**
     * Unlike Bukkit's event, carries no vehicle.
     */
    public VehicleExitEvent(LivingEntity exited) {
        this.exited = exited;
    }

    public LivingEntity getExited() {
        return exited;
    }
}

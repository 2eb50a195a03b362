// Stand-in (stubs/) of Bukkit's Event. In this stand-in every event carries the cancelled flag
// that Bukkit's Cancellable events have; the host only reads it where cancelling means something.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

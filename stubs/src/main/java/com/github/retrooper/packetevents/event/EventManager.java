// Stand-in (stubs/) of PacketEvents' EventManager; callEvent is how the host delivers a received packet.
package com.github.retrooper.packetevents.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {

    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

    /** Listeners are called in the order they registered; this stand-in has only one priority. */
    public void registerListener(PacketListener listener, PacketListenerPriority priority) {
        listeners.add(listener);
    }

    public void callEvent(PacketReceiveEvent event) {
        for (PacketListener listener : listeners) {
            listener.onPacketReceive(event);
        }
    }
}

// Stand-in (stubs/) of PacketEvents' PacketListenerPriority.
package com.github.retrooper.packetevents.event;

public enum PacketListenerPriority {
    NORMAL
}

// Stand-in (stubs/) of PacketEvents' PacketReceiveEvent: a packet of a type from a player.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;

/**
 * Unlike PacketEvents' event, this one cannot be cancelled and carries only the packet type, not
 * its contents.
 */
public class PacketReceiveEvent {

    private final Object player;
    private final PacketType.Play.Client packetType;

    public PacketReceiveEvent(Object player, PacketType.Play.Client packetType) {
        this.player = player;
        this.packetType = packetType;
    }

    public Object getPlayer() {
        return player;
    }

    public PacketType.Play.Client getPacketType() {
        return packetType;
    }
}

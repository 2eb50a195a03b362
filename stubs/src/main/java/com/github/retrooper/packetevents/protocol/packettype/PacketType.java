// Stand-in (stubs/) of PacketEvents' PacketType: the client play packets Zenlenix names.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {

    private PacketType() {
    }

    public static final class Play {

        private Play() {
        }

        public enum Client {
            PLAYER_POSITION,
            PLAYER_POSITION_AND_ROTATION,
            PLAYER_ROTATION,
            PLAYER_FLYING
        }
    }
}

// Stand-in (stubs/) of PacketEvents' static entry point.
package com.github.retrooper.packetevents;

public final class PacketEvents {

    /**
     * Filled from the start in this stub; in PacketEvents the API stays null until setAPI is
     * called.
     */
    private static PacketEventsAPI api = new PacketEventsAPI();

    private PacketEvents() {
    }

    public static PacketEventsAPI getAPI() {
        return api;
    }

    public static void setAPI(PacketEventsAPI api) {
        PacketEvents.api = api;
    }
}

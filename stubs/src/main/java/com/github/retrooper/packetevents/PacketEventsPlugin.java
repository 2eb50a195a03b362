// Stand-in (stubs/) of the PacketEvents plug-in: the host adds it under the name "PacketEvents";
// creating it gives PacketEvents a fresh API, as a newly started server would have.
package com.github.retrooper.packetevents;

import org.bukkit.plugin.java.JavaPlugin;

public class PacketEventsPlugin extends JavaPlugin {

    public PacketEventsPlugin() {
        PacketEvents.setAPI(new PacketEventsAPI());
    }
}

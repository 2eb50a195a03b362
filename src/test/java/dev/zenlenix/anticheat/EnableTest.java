/*
 * Enables the plugin with and without PacketEvents and checks the startup log: 14 active checks
 * without it, 15 with it.
 */
package dev.zenlenix.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EnableTest extends ServerTestBase {

    @Test
    void enablesFourteenChecksWithoutPacketEventsAndSavesTheDefaultConfig() throws Exception {
        enable(false);

        assertTrue(Files.exists(folder.resolve("plugins/Zenlenix/config.yml")));
        assertTrue(logged("PacketEvents not installed"));
        assertTrue(logged("Zenlenix enabled: 14 checks active"));
        // A bare command must be answered with the usage line, which also shows that the staff
        // player holds the command permission.
        server.dispatchCommand(staff, "zenlenix");
        assertTrue(staff.getMessages().get(0).contains("Usage: /zenlenix alerts | reload | info <player>"));
    }

    @Test
    void enablesTheTimerCheckWhenPacketEventsIsPresent() throws Exception {
        enable(true);

        assertTrue(logged("PacketEvents detected"));
        assertTrue(logged("Zenlenix enabled: 15 checks active"));
    }
}

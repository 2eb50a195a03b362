/*
 * Sends the Timer check fifty position packets 2 ms apart, far above the one-per-tick (50 ms) pace
 * of a normal client, and expects an alert. The check loads only with PacketEvents present, hence
 * writeConfig and enable(true) instead of start.
 */
package dev.zenlenix.anticheat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;

import org.junit.jupiter.api.Test;

class TimerCheckTest extends ServerTestBase {

    @Test
    void timerFlagsMovementPacketsFasterThanTheLimit() throws Exception {
        writeConfig();
        enable(true);
        for (int i = 0; i < 50; i++) {
            PacketEvents.getAPI().getEventManager().callEvent(
                    new PacketReceiveEvent(player, PacketType.Play.Client.PLAYER_POSITION));
            Thread.sleep(2);
        }
        assertTrue(alerted("timer"));
    }
}

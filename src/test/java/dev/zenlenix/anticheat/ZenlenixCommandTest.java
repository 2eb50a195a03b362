/*
 * Runs each /zenlenix subcommand as staff, console or an ordinary player and reads the reply from
 * the sender's messages. It covers alerts, reload and info <player>, plus tab completion and the
 * permission gate.
 */
package dev.zenlenix.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ZenlenixCommandTest extends ServerTestBase {

    /**
     * Returns the staff player's newest message, since every command reply here goes to the
     * sender.
     */
    private String lastReply() {
        List<String> messages = staff.getMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void theServerRefusesSendersWithoutTheCommandPermission() throws Exception {
        start();
        // The ordinary player lacks the command permission, so the server refuses the command
        // before the plugin sees it.
        server.dispatchCommand(player, "zenlenix reload");
        assertTrue(player.getMessages().get(0).contains("do not have permission"));
    }

    @Test
    void alertsTogglesTheStaffMembersOwnBroadcastsAndIsForPlayersOnly() throws Exception {
        start();
        server.dispatchCommand(staff, "zenlenix alerts");
        assertTrue(lastReply().contains("muted"));
        server.dispatchCommand(staff, "zenlenix alerts");
        assertTrue(lastReply().contains("shown"));

        server.dispatchCommand(server.getConsoleSender(), "zenlenix alerts");
        assertTrue(server.getConsoleSender().getMessages().get(0).contains("Only players"));
    }

    @Test
    void reloadAppliesAChangedConfigWithoutARestart() throws Exception {
        start();
        // The rewrite turns speed off and lowers the step alert threshold to 1, and reload must
        // apply both without a restart.
        writeConfig("checks.movement.speed.enabled: false", "checks.movement.step.alert-threshold: 1");
        server.dispatchCommand(staff, "zenlenix reload");
        assertTrue(lastReply().contains("Configuration reloaded."));

        speedFlags(4);
        // One ground move rising a full block is enough for step at threshold 1, while the four
        // fast moves would otherwise alert speed.
        move(0, 1, 0, true);

        assertFalse(alerted("speed"), "a disabled check stays silent");
        assertTrue(alerted("step"));
    }

    @Test
    void infoShowsAPlayersBuffersCountsAndPing() throws Exception {
        start();
        player.setPing(42);
        // Two flags leave the speed buffer at 2.0 and the lifetime total at 2, as the info lines
        // show.
        speedFlags(2);

        server.dispatchCommand(staff, "zenlenix info Steve");
        assertTrue(staff.getMessages().contains("[Zenlenix] Steve (ping 42ms)"));
        assertTrue(staff.getMessages().contains("[Zenlenix] speed buffer 2.0, total 2"));

        server.dispatchCommand(staff, "zenlenix info Nobody");
        assertEquals("[Zenlenix] Nobody is not online.", lastReply());
    }

    @Test
    void tabCompletesSubcommandsThenOnlinePlayerNames() throws Exception {
        start();
        assertEquals(List.of("alerts"), server.tabComplete(staff, "zenlenix al"));
        // Matching ignores case: "st" completes to Steve, and Admin is not offered.
        assertEquals(List.of("Steve"), server.tabComplete(staff, "zenlenix info st"));
    }
}

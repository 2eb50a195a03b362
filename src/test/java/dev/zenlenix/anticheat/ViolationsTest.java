/*
 * Covers how flags become alerts: who sees them, the alert log, the buffer threshold, decay and
 * cooldown, and auto-punishment after a reload.
 */
package dev.zenlenix.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ViolationsTest extends ServerTestBase {

    @Test
    void alertsReachUnmutedStaffOnlyAndAreAllLogged() throws Exception {
        start("checks.movement.speed.alert-cooldown-ms: 0");
        // Bob has neither the alerts nor the command permission, so he must receive none of the
        // broadcasts.
        Player bystander = server.join("Bob", at(0.5, 64, 8.5));

        speedFlags(4);
        assertTrue(alerted("speed"));
        assertTrue(bystander.getMessages().isEmpty());

        server.dispatchCommand(staff, "zenlenix alerts");
        int shown = staff.getMessages().size();
        speedFlags(4);
        assertEquals(shown, staff.getMessages().size());

        // Eight flags over both phases must leave exactly three matching lines in the log file.
        List<String> logLines = Files.readAllLines(folder.resolve("plugins/Zenlenix/logs/alerts.log"));
        assertEquals(3, logLines.stream().filter(line -> line.contains("Steve failed MOVEMENT/speed")).count());
    }

    @Test
    void theBufferAlertsAtItsThresholdOncePerCooldownAndDecaysOnSchedule() throws Exception {
        start();
        // Each flag adds 1.0 to the buffer, so it stands at 3 here. Twenty ticks of decay take it
        // to 2, the next flag brings it back to 3, and the one after reaches 4, where the alert
        // fires.
        speedFlags(3);
        assertFalse(alerted("speed"), "below the threshold");

        server.getScheduler().tick(20);
        speedFlags(1);
        assertFalse(alerted("speed"), "decayed by one");
        speedFlags(1);
        assertTrue(alerted("speed"));

        int shown = staff.getMessages().size();
        speedFlags(4);
        assertEquals(shown, staff.getMessages().size(), "within the cooldown");
    }

    @Test
    void autoPunishRunsTheHighestNewlyReachedStepOnce() throws Exception {
        start();
        // These three flags count toward the lifetime total before punishment is configured, so
        // after the reload the count runs 4, 5, 6. The step at 4 is the highest newly reached, the
        // one at 2 is passed over, and the step whose violations value is not a number is skipped.
        speedFlags(3);
        writeConfig("auto-punish.enabled: true", "auto-punish.checks.speed: "
                + "[{violations: 2, commands: ['kick {player}']}, {violations: 4, commands: ['ban {player}']},"
                + " {violations: many, commands: ['op {player}']}]");
        server.dispatchCommand(server.getConsoleSender(), "zenlenix reload");

        speedFlags(3);

        // The console's own reload command is logged as well, so it is filtered out.
        List<String> punishments = log.stream()
                .filter(line -> line.startsWith("CONSOLE issued server command: /") && !line.endsWith("reload")).toList();
        assertEquals(List.of("CONSOLE issued server command: /ban Steve"), punishments);
        assertTrue(logged("Skipping malformed auto-punish step for 'speed'"));
    }
}

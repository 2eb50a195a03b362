/*
 * Takes each PlayerMoveEvent that changes position and runs seven movement checks in a fixed order
 * against the player's PlayerData. It then updates that PlayerData with ground state,
 * airborne-move count, accumulated fall distance, last vertical delta and last location. The
 * update comes after the checks, so each check sees the state left by the previous move. If any
 * prevention-enabled check flags, except NoFall, the event goes to SetbackService. Ground moves
 * that were accepted and fall outside a grace window become the stored setback location.
 */
package dev.zenlenix.anticheat.listener;

import dev.zenlenix.anticheat.check.movement.FlyCheck;
import dev.zenlenix.anticheat.check.movement.JesusCheck;
import dev.zenlenix.anticheat.check.movement.NoFallCheck;
import dev.zenlenix.anticheat.check.movement.NoSlowCheck;
import dev.zenlenix.anticheat.check.movement.PhaseCheck;
import dev.zenlenix.anticheat.check.movement.SpeedCheck;
import dev.zenlenix.anticheat.check.movement.StepCheck;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.setback.SetbackService;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Receives server-thread {@link PlayerMoveEvent}s and forwards them to the movement checks.
 *
 * Packet-level timing is observed separately (see {@link PacketCheckListener}); this listener
 * runs on the server thread, where movement can safely be set back when a prevention-enabled
 * check flags.
 */
public class MovementListener implements Listener {
    private final PlayerDataManager playerDataManager;
    private final ViolationManager violationManager;
    private final SetbackService setbackService;
    private final SpeedCheck speedCheck;
    private final FlyCheck flyCheck;
    private final NoFallCheck noFallCheck;
    private final JesusCheck jesusCheck;
    private final PhaseCheck phaseCheck;
    private final StepCheck stepCheck;
    private final NoSlowCheck noSlowCheck;

    public MovementListener(PlayerDataManager playerDataManager,
                            ViolationManager violationManager,
                            SetbackService setbackService,
                            SpeedCheck speedCheck,
                            FlyCheck flyCheck,
                            NoFallCheck noFallCheck,
                            JesusCheck jesusCheck,
                            PhaseCheck phaseCheck,
                            StepCheck stepCheck,
                            NoSlowCheck noSlowCheck) {
        this.playerDataManager = playerDataManager;
        this.violationManager = violationManager;
        this.setbackService = setbackService;
        this.speedCheck = speedCheck;
        this.flyCheck = flyCheck;
        this.noFallCheck = noFallCheck;
        this.jesusCheck = jesusCheck;
        this.phaseCheck = phaseCheck;
        this.stepCheck = stepCheck;
        this.noSlowCheck = noSlowCheck;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();
        // If there is no destination there is nothing to compare against, so no check runs and no
        // state changes.
        if (to == null) {
            return;
        }
        // The coordinates are compared exactly, so any positional change, however small, goes on
        // to the checks.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return; // rotation-only movement is not relevant for these checks
        }

        PlayerData data = playerDataManager.get(player);
        // Read once so that every check and the state update below use the same ground flag for
        // this move.
        boolean onGround = player.isOnGround();
        // Positive means upward, e.g. moving from y 64.0 to 64.42 gives 0.42.
        double deltaY = to.getY() - from.getY();

        boolean cancel = false;
        // evaluate is on the left of the && so detection always runs. With |=, every later check
        // is still evaluated after an earlier one flags.
        cancel |= speedCheck.evaluate(player, data, violationManager, from, to) && speedCheck.isPreventEnabled();
        cancel |= flyCheck.evaluate(player, data, violationManager, deltaY, onGround) && flyCheck.isPreventEnabled();
        // NoFall's result is discarded, so it can record violations but never triggers a setback.
        noFallCheck.evaluate(player, data, violationManager, to, onGround);
        cancel |= jesusCheck.evaluate(player, data, violationManager, to, onGround) && jesusCheck.isPreventEnabled();
        cancel |= phaseCheck.evaluate(player, data, violationManager, from, to) && phaseCheck.isPreventEnabled();
        cancel |= stepCheck.evaluate(player, data, violationManager, deltaY, onGround) && stepCheck.isPreventEnabled();
        cancel |= noSlowCheck.evaluate(player, data, violationManager, from, to) && noSlowCheck.isPreventEnabled();

        if (cancel) {
            // Runs before the state update below, so the setback decision uses the state from
            // before this move.
            setbackService.applySetback(event, player, data);
        }

        // Update tracked movement state after checks so checks see the previous state.
        if (onGround) {
            // Landing resets the airborne count and fall distance, and records where the player
            // last stood.
            data.setAirTicks(0);
            data.setAccumulatedFallDistance(0.0);
            // The location is cloned so that later changes to the event's Location object cannot
            // alter the stored state.
            data.setLastGroundLocation(to.clone());
            // Including cancel means a position that a check flagged is never stored as a return
            // spot.
            if (!cancel && !data.isInMovementGrace()) {
                // Only remember setback spots from accepted movement outside a grace window.
                data.setSetbackLocation(to.clone());
            }
        } else {
            // Counts consecutive airborne moves, not game ticks; three moves in a row off the
            // ground leave the value at 3.
            data.setAirTicks(data.getAirTicks() + 1);
            if (deltaY < 0) {
                // Subtracting a negative delta adds the drop. Falling from 70.0 to 68.5 gives
                // deltaY -1.5, which adds 1.5. Upward moves never reduce the total.
                data.setAccumulatedFallDistance(data.getAccumulatedFallDistance() - deltaY);
            }
        }
        // Stored here so the next move's checks can compare against this one.
        data.setLastVerticalDelta(deltaY);
        data.setLastLocation(to.clone());
    }
}

/*
 * Receives incoming packets through PacketEvents and keeps only the four client movement packet
 * types. For each one it runs TimerCheck for the sending player. TimerCheck's shouldRun gate is
 * consulted before any PlayerData lookup. Nothing is cancelled or changed here, and TimerCheck's
 * result is ignored.
 */
package dev.zenlenix.anticheat.listener;

import com.github.retrooper.packetevents.event.PacketListener;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;

import dev.zenlenix.anticheat.check.packet.TimerCheck;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.violation.ViolationManager;

import org.bukkit.entity.Player;

/**
 * Observes incoming movement packets to feed checks that need packet-level timing data
 * (notably {@link TimerCheck}). Only handles packet state/detection here - prevention that
 * moves a player belongs to the server-thread {@link MovementListener}.
 */
public class PacketCheckListener implements PacketListener {
    private final PlayerDataManager playerDataManager;
    private final ViolationManager violationManager;
    private final TimerCheck timerCheck;

    public PacketCheckListener(PlayerDataManager playerDataManager,
                               ViolationManager violationManager,
                               TimerCheck timerCheck) {
        this.playerDataManager = playerDataManager;
        this.violationManager = violationManager;
        this.timerCheck = timerCheck;
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (!isMovementPacket(event)) {
            return;
        }
        // The player object comes back untyped and is cast; a packet with no associated player yet
        // is skipped.
        Player player = (Player) event.getPlayer();
        if (player == null) {
            return;
        }
        // Cheap gate before any player-data lookup/analysis.
        if (!timerCheck.shouldRun(player)) {
            return;
        }
        // PlayerData is only fetched for players who passed the gate.
        PlayerData data = playerDataManager.get(player);
        // Any flag only records a violation; the packet still goes through.
        timerCheck.evaluate(player, data, violationManager);
    }

    /**
     * Rotation and flying packets count as well, so TimerCheck sees every movement packet. This
     * differs from MovementListener, which drops rotation-only moves.
     */
    private boolean isMovementPacket(PacketReceiveEvent event) {
        return event.getPacketType() == PacketType.Play.Client.PLAYER_POSITION
                || event.getPacketType() == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || event.getPacketType() == PacketType.Play.Client.PLAYER_ROTATION
                || event.getPacketType() == PacketType.Play.Client.PLAYER_FLYING;
    }
}

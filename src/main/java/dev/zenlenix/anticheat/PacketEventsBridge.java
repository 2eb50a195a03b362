package dev.zenlenix.anticheat;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketListenerPriority;

import dev.zenlenix.anticheat.check.packet.TimerCheck;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerDataManager;
import dev.zenlenix.anticheat.listener.PacketCheckListener;
import dev.zenlenix.anticheat.violation.ViolationManager;

import java.util.logging.Logger;

/**
 * Keeps the direct PacketEvents API calls out of {@link Zenlenix}; it is only called
 * after the PacketEvents plugin has been found.
 */
final class PacketEventsBridge {

    private PacketEventsBridge() {
    }

    /**
     * Registers the packet-level Timer check with PacketEvents. Returns the check
     * instance, or null if it could not be enabled.
     */
    static TimerCheck tryEnable(
            PlayerDataManager playerDataManager,
            ViolationManager violationManager,
            ConfigManager configManager,
            Logger logger
    ) {
        // Catches Throwable rather than Exception, so a class-loading error from a missing or
        // mismatched PacketEvents is logged here instead of failing the whole plugin enable.
        try {
            TimerCheck timerCheck = new TimerCheck();
            configManager.applyCommonSettings(timerCheck);
            timerCheck.refreshSettings(configManager);

            PacketCheckListener packetCheckListener =
                    new PacketCheckListener(playerDataManager, violationManager, timerCheck);
            // The check is fully configured before the listener is registered, so the first packet
            // never reaches a check still on default settings.
            PacketEvents.getAPI().getEventManager().registerListener(
                    packetCheckListener, PacketListenerPriority.NORMAL
            );
            return timerCheck;
        } catch (Throwable t) {
            logger.warning("PacketEvents was detected but the packet-level Timer check could not be "
                    + "enabled: " + t);
            return null;
        }
    }
}

package dev.zenlenix.anticheat.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Holds one {@link PlayerData} per player. Backed by a concurrent map, since the
 * packet-level checks look players up from PacketEvents' network thread.
 */
public class PlayerDataManager {

    private final Map<UUID, PlayerData> dataByPlayer = new ConcurrentHashMap<>();

    /** Returns the player's data, creating it on first use. */
    public PlayerData get(Player player) {
        return dataByPlayer.computeIfAbsent(player.getUniqueId(), id -> new PlayerData());
    }

    public void remove(Player player) {
        dataByPlayer.remove(player.getUniqueId());
    }

    public Map<UUID, PlayerData> getAll() {
        return dataByPlayer;
    }
}

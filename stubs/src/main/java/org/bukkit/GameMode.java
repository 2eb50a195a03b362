// Stand-in (stubs/) of Bukkit's GameMode.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}

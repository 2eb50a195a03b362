// Stand-in (stubs/) of Bukkit's PotionEffectType.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED,
    SLOWNESS,
    JUMP_BOOST,
    SLOW_FALLING,
    LEVITATION
}

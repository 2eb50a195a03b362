// Stand-in (stubs/) of Bukkit's Enchantment.
package org.bukkit.enchantments;

public enum Enchantment {
    SOUL_SPEED,
    DEPTH_STRIDER
}

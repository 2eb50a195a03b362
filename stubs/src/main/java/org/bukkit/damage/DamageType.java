// Stand-in (stubs/) of Bukkit's DamageType.
package org.bukkit.damage;

public enum DamageType {
    FALL
}

/*
 * Groups of checks, one value for each listener or hook that feeds them.
 */
package dev.zenlenix.anticheat.check;

public enum CheckCategory {
    MOVEMENT,
    COMBAT,
    WORLD,
    PACKET
}

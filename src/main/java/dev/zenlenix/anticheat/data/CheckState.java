package dev.zenlenix.anticheat.data;

/**
 * One player's standing with one check: the violation buffer that alerts are
 * judged on, the lifetime count auto-punishment is judged on, and when either
 * last acted. Synchronized, as the Timer check flags from the network thread
 * while buffers decay on the server thread.
 */
public class CheckState {

    private double buffer;
    private int lifetimeCount;
    private long lastAlertAt;
    private int highestPunishmentThresholdTriggered;

    public synchronized double getBuffer() {
        return buffer;
    }

    public synchronized void increaseBuffer(double amount) {
        buffer += amount;
    }

    /** Lowers the buffer by the amount, stopping at zero. */
    public synchronized void decayBuffer(double amount) {
        buffer = Math.max(0.0, buffer - amount);
    }

    /** Keeps the given share of the buffer, e.g. 0.5 halves it. */
    public synchronized void partiallyResetBuffer(double factor) {
        buffer *= factor;
    }

    public synchronized int getLifetimeCount() {
        return lifetimeCount;
    }

    public synchronized void incrementLifetimeCount() {
        lifetimeCount++;
    }

    public synchronized long getLastAlertAt() {
        return lastAlertAt;
    }

    public synchronized void setLastAlertAt(long lastAlertAt) {
        this.lastAlertAt = lastAlertAt;
    }

    public synchronized int getHighestPunishmentThresholdTriggered() {
        return highestPunishmentThresholdTriggered;
    }

    public synchronized void setHighestPunishmentThresholdTriggered(int threshold) {
        this.highestPunishmentThresholdTriggered = threshold;
    }
}

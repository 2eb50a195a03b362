package dev.zenlenix.anticheat.data;

import dev.zenlenix.anticheat.predict.MovementPredictor;

import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.bukkit.Location;

/**
 * Everything the checks remember about one player: movement state, the grace
 * window, the last velocity the server applied, bounded histories of clicks,
 * packets, attacks, breaks and placements, and a {@link CheckState} per check.
 *
 * Histories and check states are concurrent and the grace window is volatile,
 * since the Timer check reads and writes them from PacketEvents' network thread.
 */
public class PlayerData {

    public record AttackRecord(long timestamp, UUID targetId) {}

    /**
     * Placements are stored as this record too, so its name does not limit it to breaks.
     */
    public record BreakRecord(long timestamp, Location location) {}

    /**
     * 20 ticks per second.
     */
    private static final long MILLIS_PER_TICK = 50L;

    /** Share of the applied horizontal velocity lost each tick, until none is left. */
    private static final double HORIZONTAL_FADE_PER_TICK = 0.05;

    private int airTicks;
    private double accumulatedFallDistance;
    private double lastVerticalDelta;
    private Location lastLocation;
    private Location lastGroundLocation;
    private Location setbackLocation;

    private volatile long movementGraceUntil;

    private double appliedHorizontalVelocity;
    private double appliedVerticalVelocity;
    private long velocityAppliedAt;

    private final Deque<Long> recentClicks = new ConcurrentLinkedDeque<>();
    private final Deque<Long> recentPacketArrivals = new ConcurrentLinkedDeque<>();
    private final Deque<AttackRecord> recentAttacks = new ConcurrentLinkedDeque<>();
    private final Deque<BreakRecord> recentBreaks = new ConcurrentLinkedDeque<>();
    private final Deque<BreakRecord> recentPlacements = new ConcurrentLinkedDeque<>();

    private long currentDigStartedAt;
    private Location currentDigLocation;
    private long lastHotbarSwitchAt;

    private final Map<String, CheckState> checkStates = new ConcurrentHashMap<>();

    public int getAirTicks() {
        return airTicks;
    }

    public void setAirTicks(int airTicks) {
        this.airTicks = airTicks;
    }

    public double getAccumulatedFallDistance() {
        return accumulatedFallDistance;
    }

    public void setAccumulatedFallDistance(double accumulatedFallDistance) {
        this.accumulatedFallDistance = accumulatedFallDistance;
    }

    public double getLastVerticalDelta() {
        return lastVerticalDelta;
    }

    public void setLastVerticalDelta(double lastVerticalDelta) {
        this.lastVerticalDelta = lastVerticalDelta;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastGroundLocation() {
        return lastGroundLocation;
    }

    public void setLastGroundLocation(Location lastGroundLocation) {
        this.lastGroundLocation = lastGroundLocation;
    }

    public Location getSetbackLocation() {
        return setbackLocation;
    }

    public void setSetbackLocation(Location setbackLocation) {
        this.setbackLocation = setbackLocation;
    }

    /** Extends the grace window to at least now + millis; never shortens it. */
    public void grantMovementGrace(long millis) {
        // Math.max keeps a longer window already granted: asking for 200 ms during a 1000 ms
        // window leaves the 1000 ms end in place.
        movementGraceUntil = Math.max(movementGraceUntil, System.currentTimeMillis() + millis);
    }

    public boolean isInMovementGrace() {
        // The window end starts at zero, so a new player is outside the grace window until the
        // first grant.
        return System.currentTimeMillis() < movementGraceUntil;
    }

    public void recordAppliedVelocity(double x, double y, double z) {
        // Only the horizontal size is kept, not its direction; for example x 0.3 and z 0.4 give
        // 0.5.
        appliedHorizontalVelocity = Math.hypot(x, z);
        appliedVerticalVelocity = y;
        velocityAppliedAt = System.currentTimeMillis();
    }

    /**
     * What is left of the last applied horizontal velocity: it loses 5% of its
     * starting size every tick (50 ms) since it was applied, so none is left after 20 ticks.
     */
    public double getHorizontalVelocityAllowance() {
        // Example: 8 ticks after a push of 0.5, remaining is 1 - 0.05 * 8 = 0.6, so 0.3 is
        // allowed.
        double remaining = 1.0 - HORIZONTAL_FADE_PER_TICK * ticksSinceVelocity();
        return appliedHorizontalVelocity * Math.max(0.0, remaining);
    }

    /**
     * What is left of the last applied upward velocity: gravity takes
     * {@link MovementPredictor#GRAVITY} from it every tick since it was applied.
     */
    public double getVerticalVelocityAllowance() {
        // Clamped at zero, so an old push never gives a negative allowance.
        return Math.max(0.0, appliedVerticalVelocity - MovementPredictor.GRAVITY * ticksSinceVelocity());
    }

    private long ticksSinceVelocity() {
        // Integer division: anything under 50 ms counts as tick 0, so the full velocity is allowed
        // for the first 50 ms.
        return (System.currentTimeMillis() - velocityAppliedAt) / MILLIS_PER_TICK;
    }

    public void recordClick(long timestamp, int maxHistory) {
        append(recentClicks, timestamp, maxHistory);
    }

    /**
     * This and the other history getters return the live deque, so callers see later appends and
     * their changes affect this history.
     */
    public Deque<Long> getRecentClickTimestamps() {
        return recentClicks;
    }

    public void recordPacketArrival(long timestamp, int maxHistory) {
        append(recentPacketArrivals, timestamp, maxHistory);
    }

    public Deque<Long> getRecentPacketArrivals() {
        return recentPacketArrivals;
    }

    public void recordAttack(long timestamp, UUID targetId, int maxHistory) {
        append(recentAttacks, new AttackRecord(timestamp, targetId), maxHistory);
    }

    public Deque<AttackRecord> getRecentAttacks() {
        return recentAttacks;
    }

    public void recordBreak(long timestamp, Location location, int maxHistory) {
        append(recentBreaks, new BreakRecord(timestamp, location), maxHistory);
    }

    public Deque<BreakRecord> getRecentBreaks() {
        return recentBreaks;
    }

    public void recordPlacement(long timestamp, Location location, int maxHistory) {
        append(recentPlacements, new BreakRecord(timestamp, location), maxHistory);
    }

    public Deque<BreakRecord> getRecentPlacements() {
        return recentPlacements;
    }

    /** Keeps the newest maxHistory entries, oldest first. */
    private static <T> void append(Deque<T> history, T entry, int maxHistory) {
        // Appending before trimming means a maxHistory of 0 leaves the history empty.
        history.addLast(entry);
        while (history.size() > maxHistory) {
            history.pollFirst();
        }
    }

    public void startDig(long timestamp, Location location) {
        // The timestamp comes from the caller, not from the clock here.
        currentDigStartedAt = timestamp;
        currentDigLocation = location;
    }

    public long getCurrentDigStartedAt() {
        return currentDigStartedAt;
    }

    public Location getCurrentDigLocation() {
        return currentDigLocation;
    }

    public void recordHotbarSwitch(long timestamp, int newSlot) {
        lastHotbarSwitchAt = timestamp;
    }

    public long getLastHotbarSwitchAt() {
        return lastHotbarSwitchAt;
    }

    /** Returns the state for the named check, creating it on first use. */
    public CheckState getCheckState(String checkName) {
        // On a ConcurrentHashMap this creates at most one state per name, even when the network
        // thread asks at the same moment.
        return checkStates.computeIfAbsent(checkName, name -> new CheckState());
    }

    public Map<String, CheckState> getAllCheckStates() {
        return checkStates;
    }
}

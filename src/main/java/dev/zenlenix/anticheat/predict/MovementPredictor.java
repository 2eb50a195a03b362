/*
 * Computes the next vertical movement delta from the previous one by subtracting gravity, applying
 * drag, then clamping at a floor.
 */
package dev.zenlenix.anticheat.predict;

/**
 * Predicts the next vertical delta.
 */
public final class MovementPredictor {

    public static final double GRAVITY = 0.08;
    public static final double VERTICAL_DRAG = 0.98;
    public static final double TERMINAL_VELOCITY = -3.92;

    private MovementPredictor() {}

    public static double predictVerticalDelta(double previousVerticalDelta) {
        // From rest (0): (0 - 0.08) * 0.98 = -0.0784.
        double predicted = (previousVerticalDelta - GRAVITY) * VERTICAL_DRAG;
        return Math.max(predicted, TERMINAL_VELOCITY);
    }
}

package dev.zenlenix.anticheat.util;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Small maths helpers shared by the checks.
 */
public final class MathUtil {

    private MathUtil() {}

    public static double mean(List<Double> values) {
        double sum = 0.0;
        for (double value : values) {
            sum += value;
        }
        return values.isEmpty() ? 0.0 : sum / values.size();
    }

    /** Population standard deviation. */
    public static double standardDeviation(List<Double> values) {
        double mean = mean(values);
        double squares = 0.0;
        for (double value : values) {
            squares += (value - mean) * (value - mean);
        }
        return values.isEmpty() ? 0.0 : Math.sqrt(squares / values.size());
    }

    /** The angle between two vectors, in degrees. */
    public static double angleBetween(Vector first, Vector second) {
        double dot = first.getX() * second.getX() + first.getY() * second.getY() + first.getZ() * second.getZ();
        double cosine = dot / (first.length() * second.length());
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosine))));
    }

    /** Distance from the point to the nearest point of the box; 0 inside it. */
    public static double distanceToBoundingBox(Vector point, BoundingBox box) {
        double dx = Math.max(0.0, Math.max(box.getMinX() - point.getX(), point.getX() - box.getMaxX()));
        double dy = Math.max(0.0, Math.max(box.getMinY() - point.getY(), point.getY() - box.getMaxY()));
        double dz = Math.max(0.0, Math.max(box.getMinZ() - point.getZ(), point.getZ() - box.getMaxZ()));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Distance over x and z only. */
    public static double horizontalDistance(Location from, Location to) {
        return Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());
    }
}

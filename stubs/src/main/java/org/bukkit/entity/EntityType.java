// Stand-in (stubs/) of Bukkit's EntityType, with each type's hitbox width and height.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(0.6, 1.8),
    ZOMBIE(0.6, 1.95);

    private final double width;
    private final double height;

    EntityType(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}

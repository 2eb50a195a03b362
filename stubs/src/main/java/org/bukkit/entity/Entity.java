// Stand-in (stubs/) of Bukkit's Entity: a typed hitbox standing at a location the host sets.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;

public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private Location location;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** The hitbox: the type's width centred on the location, its height upward from the feet. */
    public BoundingBox getBoundingBox() {
        // The box always keeps the type's standing size, unlike Bukkit's, which shrinks for a
        // sneaking, swimming or sleeping player.
        double half = type.getWidth() / 2;
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + type.getHeight(), location.getZ() + half);
    }

    /** Other entities of the world whose hitbox overlaps this one grown by x, y and z. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        BoundingBox own = getBoundingBox();
        BoundingBox area = new BoundingBox(own.getMinX() - x, own.getMinY() - y, own.getMinZ() - z,
                own.getMaxX() + x, own.getMaxY() + y, own.getMaxZ() + z);
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            if (other != this && other.getBoundingBox().overlaps(area)) {
                nearby.add(other);
            }
        }
        return nearby;
    }
}

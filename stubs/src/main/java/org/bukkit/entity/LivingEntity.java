// Stand-in (stubs/) of Bukkit's LivingEntity: an entity with health and eyes.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.damage.DamageSource;

public class LivingEntity extends Entity {

    private double health = 20.0;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() {
        return health;
    }

    public void damage(double amount, DamageSource source) {
        health = Math.max(0.0, health - amount);
    }

    public boolean isDead() {
        return health <= 0.0;
    }

    /** Eyes sit at nine tenths of the entity's height. */
    public Location getEyeLocation() {
        return getLocation().add(0, getType().getHeight() * 0.9, 0);
    }
}

// Stand-in (stubs/) of a Bukkit world: block types set by the host (AIR elsewhere) and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {

    private static final double RAY_STEP = 0.05;

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The entities in this world, players included. */
    public List<Entity> getEntities() {
        return entities;
    }

    public LivingEntity spawnEntity(Location location, EntityType type) {
        LivingEntity entity = new LivingEntity(type, location);
        entities.add(entity);
        return entity;
    }

    /** The first non-air block on the ray, walked in small steps, or null. */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        // Here any block that is not air stops the ray, water and lava included; Bukkit's
        // rayTraceBlocks ignores fluids by default.
        Vector unit = new Vector(direction.getX(), direction.getY(), direction.getZ()).normalize();
        for (double travelled = 0; travelled <= maxDistance; travelled += RAY_STEP) {
            Block block = start.clone()
                    .add(unit.getX() * travelled, unit.getY() * travelled, unit.getZ() * travelled).getBlock();
            if (!block.getType().isAir()) {
                return new RayTraceResult(block);
            }
        }
        return null;
    }
}

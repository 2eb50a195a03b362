// Stand-in (stubs/) of Bukkit's Block: one position of a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Block {

    /** Mining speed of the stand-in's only tool tier (diamond). */
    private static final float TOOL_SPEED = 8f;

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    public Block getRelative(BlockFace face, int distance) {
        return world.getBlockAt(x + face.getModX() * distance, y + face.getModY() * distance,
                z + face.getModZ() * distance);
    }

    /**
     * Break progress per tick with the player's main-hand item: the tool's speed (1 by hand)
     * over the hardness, divided by 30, or by 100 when the block needs a pickaxe that isn't held.
     */
    public float getBreakSpeed(Player player) {
        float hardness = getType().getHardness();
        if (hardness <= 0f) {
            return 1f;
        }
        boolean preferred = isPreferredTool(player.getInventory().getItemInMainHand());
        boolean harvestable = preferred || !"_PICKAXE".equals(preferredToolSuffix());
        return (preferred ? TOOL_SPEED : 1f) / hardness / (harvestable ? 30f : 100f);
    }

    public boolean isPreferredTool(ItemStack item) {
        String suffix = preferredToolSuffix();
        return suffix != null && item != null && item.getType().name().endsWith(suffix);
    }

    private String preferredToolSuffix() {
        return switch (getType()) {
            case STONE -> "_PICKAXE";
            case DIRT, SOUL_SAND, SOUL_SOIL -> "_SHOVEL";
            default -> null;
        };
    }
}

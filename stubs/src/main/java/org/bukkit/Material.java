// Stand-in (stubs/) of Bukkit's Material: the types Zenlenix names plus a few floors and tools,
// each with whether it blocks movement (solid), fills its whole cube opaquely (occluding) and its hardness.
package org.bukkit;

public enum Material {
    AIR,
    WATER,
    LAVA,
    STONE(true, true, 1.5f),
    DIRT(true, true, 0.5f),
    SOUL_SAND(true, true, 0.5f),
    SOUL_SOIL(true, true, 0.5f),
    ICE(true, false, 0.5f),
    SLIME_BLOCK(true, false, 0f),
    RED_BED(true, false, 0.2f),
    SCAFFOLDING(true, false, 0f),
    LADDER,
    VINE,
    TWISTING_VINES,
    TWISTING_VINES_PLANT,
    WEEPING_VINES,
    WEEPING_VINES_PLANT,
    CAVE_VINES,
    CAVE_VINES_PLANT,
    GLOW_LICHEN,
    COBWEB,
    POWDER_SNOW,
    SWEET_BERRY_BUSH,
    STONE_BUTTON,
    OAK_BUTTON,
    SPRUCE_BUTTON,
    BIRCH_BUTTON,
    JUNGLE_BUTTON,
    ACACIA_BUTTON,
    DARK_OAK_BUTTON,
    MANGROVE_BUTTON,
    CHERRY_BUTTON,
    BAMBOO_BUTTON,
    CRIMSON_BUTTON,
    WARPED_BUTTON,
    POLISHED_BLACKSTONE_BUTTON,
    STONE_PRESSURE_PLATE,
    OAK_PRESSURE_PLATE,
    SPRUCE_PRESSURE_PLATE,
    BIRCH_PRESSURE_PLATE,
    JUNGLE_PRESSURE_PLATE,
    ACACIA_PRESSURE_PLATE,
    DARK_OAK_PRESSURE_PLATE,
    MANGROVE_PRESSURE_PLATE,
    CHERRY_PRESSURE_PLATE,
    BAMBOO_PRESSURE_PLATE,
    CRIMSON_PRESSURE_PLATE,
    WARPED_PRESSURE_PLATE,
    LIGHT_WEIGHTED_PRESSURE_PLATE,
    HEAVY_WEIGHTED_PRESSURE_PLATE,
    POLISHED_BLACKSTONE_PRESSURE_PLATE,
    LEVER,
    TRIPWIRE,
    LEATHER_BOOTS,
    BOW,
    DIAMOND_PICKAXE,
    DIAMOND_SHOVEL;

    private final boolean solid;
    private final boolean occluding;
    private final float hardness;

    /**
     * Many entries here fall back to hardness 0, where Bukkit gives real values: water and lava
     * 100, cobweb 4, ladder 0.4, and buttons and levers 0.5.
     */
    Material() {
        this(false, false, 0f);
    }

    Material(boolean solid, boolean occluding, float hardness) {
        this.solid = solid;
        this.occluding = occluding;
        this.hardness = hardness;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isOccluding() {
        return occluding;
    }

    public float getHardness() {
        return hardness;
    }
}

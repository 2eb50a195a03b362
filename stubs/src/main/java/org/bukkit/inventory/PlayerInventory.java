// Stand-in (stubs/) of Bukkit's PlayerInventory: boots (null when none) and the main-hand item (AIR when empty).
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    private ItemStack boots;
    private ItemStack itemInMainHand = new ItemStack(Material.AIR);

    public ItemStack getBoots() {
        return boots;
    }

    public void setBoots(ItemStack boots) {
        this.boots = boots;
    }

    public ItemStack getItemInMainHand() {
        return itemInMainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        this.itemInMainHand = item;
    }
}

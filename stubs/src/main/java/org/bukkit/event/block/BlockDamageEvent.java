// Stand-in (stubs/) of Bukkit's BlockDamageEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Bukkit's version also gives the item in hand and an insta-break flag that handlers can set; this
 * stub has neither.
 */
public class BlockDamageEvent extends PlayerEvent {

    private final Block block;

    public BlockDamageEvent(Block block, Player player) {
        super(player);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}

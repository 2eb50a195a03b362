// Stand-in (stubs/) of Bukkit's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Bukkit's version also gives the block placed against, the item in hand and whether building is
 * allowed; this stub gives only the placed block.
 */
public class BlockPlaceEvent extends PlayerEvent {

    private final Block blockPlaced;

    public BlockPlaceEvent(Block blockPlaced, Player player) {
        super(player);
        this.blockPlaced = blockPlaced;
    }

    public Block getBlockPlaced() {
        return blockPlaced;
    }
}

// Stand-in for the Bukkit API's ItemFrame.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

/**
 * Holds a facing and an item; the facing is fixed, unlike Bukkit's setFacingDirection.
 */
public class ItemFrame extends Entity {
    private final BlockFace facing;
    private ItemStack item;

    public ItemFrame(Location location, BlockFace facing, ItemStack item) {
        super(EntityType.ITEM_FRAME, location);
        this.facing = facing;
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public BlockFace getFacing() {
        return facing;
    }

    public BlockFace getAttachedFace() {
        return facing.getOppositeFace();
    }
}

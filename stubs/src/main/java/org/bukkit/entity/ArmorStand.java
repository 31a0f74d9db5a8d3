// Stand-in for the Bukkit API's ArmorStand.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class ArmorStand extends Entity {
    /**
     * Marker, gravity, visibility and head pose are only stored; nothing here reads them.
     */
    private boolean marker, gravity = true, visible = true;
    private EulerAngle headPose;
    private ItemStack helmet;

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHeadPose(EulerAngle headPose) {
        this.headPose = headPose;
    }

    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
    }
}

// Stand-in for the Bukkit API's BlockFace (this order: the plugin uses the ordinal).
package org.bukkit.block;

public enum BlockFace {
    NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0);

    final int modX, modY, modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public BlockFace getOppositeFace() {
        return ordinal() < 4 ? values()[(ordinal() + 2) % 4] : values()[9 - ordinal()];
    }
}

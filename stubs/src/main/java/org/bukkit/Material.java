// Stand-in for the Bukkit API's Material: a handful of blocks and items.
package org.bukkit;

public enum Material {
    /**
     * Only these six materials exist, so matchMaterial gives null for any other name.
     */
    AIR(false), STONE(true), GLASS(true), OAK_PLANKS(true), DIAMOND(false), APPLE(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public static Material matchMaterial(String name) {
        String key = name.toUpperCase().replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}

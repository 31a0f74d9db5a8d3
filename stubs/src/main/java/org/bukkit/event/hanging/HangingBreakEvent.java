// Stand-in for the Bukkit API's HangingBreakEvent: a hanging entity breaks.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;

public class HangingBreakEvent {
    private final Entity entity;

    public HangingBreakEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}

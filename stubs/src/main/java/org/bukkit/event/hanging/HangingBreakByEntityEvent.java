// Stand-in for the Bukkit API's HangingBreakByEntityEvent: an entity breaks a hanging entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;

public class HangingBreakByEntityEvent extends HangingBreakEvent {
    private final Entity remover;

    public HangingBreakByEntityEvent(Entity entity, Entity remover) {
        super(entity);
        this.remover = remover;
    }

    public Entity getRemover() {
        return remover;
    }
}

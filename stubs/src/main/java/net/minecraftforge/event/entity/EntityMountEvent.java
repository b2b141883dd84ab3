// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityMountEvent extends EntityEvent {
    private final Entity beingMounted;
    private final boolean mounting;

    /**
     * The level argument is ignored in this stub, while Forge's keeps it for getLevel.
     */
    public EntityMountEvent(Entity entityMounting, Entity entityBeingMounted, Level level, boolean isMounting) {
        super(entityMounting);
        this.beingMounted = entityBeingMounted;
        this.mounting = isMounting;
    }

    public Entity getEntityMounting() {
        return getEntity();
    }

    public Entity getEntityBeingMounted() {
        return beingMounted;
    }

    public boolean isMounting() {
        return mounting;
    }

    public boolean isDismounting() {
        return !mounting;
    }
}

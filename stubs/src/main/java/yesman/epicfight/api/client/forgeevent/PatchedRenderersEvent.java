// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.client.forgeevent;

import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

/** Posted on the mod bus: Add lets mods set patched renderers by entity type, then Modify lets them change them. */
public abstract class PatchedRenderersEvent extends Event {
    protected final Map<EntityType<?>, PatchedEntityRenderer> renderers;

    protected PatchedRenderersEvent(Map<EntityType<?>, PatchedEntityRenderer> renderers) {
        this.renderers = renderers;
    }

    public static class Add extends PatchedRenderersEvent {
        public Add(Map<EntityType<?>, PatchedEntityRenderer> renderers) {
            super(renderers);
        }

        public void addPatchedEntityRenderer(EntityType<?> entityType, Supplier<PatchedEntityRenderer> renderer) {
            renderers.put(entityType, renderer.get());
        }
    }

    public static class Modify extends PatchedRenderersEvent {
        public Modify(Map<EntityType<?>, PatchedEntityRenderer> renderers) {
            super(renderers);
        }

        public PatchedEntityRenderer get(EntityType<?> entityType) {
            return renderers.get(entityType);
        }
    }
}

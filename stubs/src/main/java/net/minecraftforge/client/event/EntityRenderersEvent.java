// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
    /** Fired after the renderers are built: the mod adds layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public AddLayers(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(String skinName) { return (R) dispatcher.playerRenderers().get(skinName); }
    }

    /** Collects the entity and block entity renderer providers the mod registers. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        /**
         * Only stores the provider in this event's map, while Forge's event passes it to the
         * game's entity renderer registry instead.
         */
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) { entityRenderers.put(type, provider); }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) { blockEntityRenderers.put(type, provider); }

        public Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() { return entityRenderers; }

        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() { return blockEntityRenderers; }
    }

    /**
     * Empty in this stub, while Forge's event has a method to register layer definitions.
     */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
    }
}

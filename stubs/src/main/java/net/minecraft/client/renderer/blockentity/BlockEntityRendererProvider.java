// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * Only dispatcher and models here; Minecraft's context also supplies item and entity renderers
     * and a font.
     */
    public static class Context {
        private final BlockEntityRenderDispatcher dispatcher;
        private final EntityModelSet models;

        public Context(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
            this.dispatcher = dispatcher;
            this.models = models;
        }

        public BlockEntityRenderDispatcher dispatcher() { return dispatcher; }

        public EntityModelSet models() { return models; }
    }
}

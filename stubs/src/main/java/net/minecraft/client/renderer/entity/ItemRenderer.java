// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;

/** Items with a custom renderer (IClientItemExtensions) draw through it; others as one flat textured quad. */
public class ItemRenderer {
    /**
     * Level and seed go unused here, and context is used only when passed to a custom renderer.
     * Minecraft uses them to pick the baked model and its display transform.
     */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        if (stack.m_41619_()) return;
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
        poseStack.m_85836_();
        poseStack.m_252880_(-0.5f, -0.5f, -0.5f);
        // Minecraft uses the custom renderer only when the item's baked model asks for built-in
        // rendering. This stub uses it whenever one exists.
        if (custom != null) {
            custom.m_108829_(stack, context, poseStack, buffer, packedLight, packedOverlay);
        } else {
            // Minecraft draws the item's baked model. This stub draws one quad textured from the
            // item's id.
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            ResourceLocation tex = id == null ? new ResourceLocation("minecraft", "textures/item/barrier.png") : new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110452_(tex));
            Matrix4f m = poseStack.m_85850_().m_252922_();
            float[][] corners = {{0, 0, 0, 1}, {1, 0, 1, 1}, {1, 1, 1, 0}, {0, 1, 0, 0}};
            for (float[] c : corners)
                vc.m_252986_(m, c[0], c[1], 0.5f).m_6122_(255, 255, 255, 255).m_7421_(c[2], c[3]).m_86008_(packedOverlay).m_85969_(packedLight).m_5601_(0, 0, 1).m_5752_();
        }
        poseStack.m_85849_();
    }
}

// Stand-in host (see README): one frame of a client, drawn into the stand-in's recording buffers.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

/** The world (camera, entity and block-entity renderers, level stages, particles), the first-person hands, then the GUI. */
public final class Frames {
    private static final int FULL_BRIGHT = 0xF000F0;

    private Frames() {
    }

    /** Draws one frame of the client (the source keeps this frame's draws only) and gives the GUI drawing it recorded. */
    public static GuiGraphics draw(Minecraft mc, float partialTick) {
        mc.partialTick = partialTick;
        Camera camera = mc.f_91063_.m_109153_();
        Entity viewer = mc.f_91074_;
        CameraType type = mc.f_91066_.m_92176_();
        int optionFov = mc.f_91066_.m_231837_().m_231551_();
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(mc.f_91063_, camera, partialTick, optionFov);
        MinecraftForge.EVENT_BUS.post(fov);
        camera.m_90575_(mc.f_91073_, viewer, !type.m_90612_(), type.m_90613_(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mc.f_91063_, camera, partialTick,
                camera.m_90590_(), camera.m_90589_(), 0);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());

        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers.m_110104_();
        buffers.clearDrawn();
        Vec3 eye = camera.m_90583_();
        // The view turns the world by the camera's angles (the game's forward is +z, the projection's -z); the culling
        // projection takes the wider of the computed and the options' field of view.
        Matrix4f view = new Matrix4f().rotateZ((float) Math.toRadians(angles.getRoll())).rotateX((float) Math.toRadians(angles.getPitch()))
                .rotateY((float) Math.toRadians(angles.getYaw() + 180));
        Frustum frustum = new Frustum(view, new Matrix4f().setPerspective((float) Math.toRadians(Math.max(fov.getFOV(), optionFov)), 16f / 9f, 0.05f, 512f));
        frustum.m_113002_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        mc.entityRenderDispatcher.prepare(camera);
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e == viewer && !camera.m_90594_()) continue;
            mc.entityRenderDispatcher.render(e, e.m_20185_() - eye.f_82479_, e.m_20186_() - eye.f_82480_, e.m_20189_() - eye.f_82481_,
                    e.m_146908_(), partialTick, pose, buffers, FULL_BRIGHT, frustum);
        }
        for (BlockEntity be : mc.f_91073_.blockEntities()) {
            mc.blockEntityRenderDispatcher.render(be, partialTick, pose, buffers, eye, FULL_BRIGHT);
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, partialTick, camera));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, partialTick, camera));
        mc.f_91061_.render(camera, partialTick);
        hands(mc, camera, type, partialTick, pose, buffers);
        buffers.m_109911_();
        return mc.renderGui();
    }

    /** The hand's field of view (70, not the option's), then in first person each hand's event and, unless cancelled, its item or the bare main arm. */
    private static void hands(Minecraft mc, Camera camera, CameraType type, float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(mc.f_91063_, camera, partialTick, 70));
        LocalPlayer player = mc.f_91074_;
        if (!type.m_90612_() || mc.f_91066_.f_92062_ || player.m_5833_()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, partialTick))) continue;
            ItemStack stack = player.m_21120_(hand);
            ItemDisplayContext context = hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
            if (!stack.m_41619_()) {
                mc.m_91291_().m_269128_(stack, context, FULL_BRIGHT, OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, player.m_19879_() + context.ordinal());
            } else if (hand == InteractionHand.MAIN_HAND && !player.m_20145_()) {
                ((PlayerRenderer) mc.entityRenderDispatcher.getRenderer(player)).m_117770_(pose, buffers, FULL_BRIGHT, player);
            }
        }
    }
}

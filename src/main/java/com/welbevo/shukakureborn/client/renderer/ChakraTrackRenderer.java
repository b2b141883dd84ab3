/*
 * Runs a client-side screen effect driven by static fields. While glowActive is set, the screen
 * fades to black, and once it is fully black, animated fire icons fade in over each entity near
 * the player. A main-hand right-click on empty air clears glowActive; the next hotbar overlay
 * event then resets glowTicks, and after that fireAlpha. Both overlay handlers listen to
 * RenderGuiOverlayEvent.Post, and the HIGH priority of the fade handler makes it update glowTicks
 * before onOverlayRender reads it.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.DrawUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ChakraTrackRenderer {

    /**
     * Only cleared within this class; setting it to true starts the black fade.
     */
    public static boolean glowActive = false;
    /**
     * Fade progress from 0 to 1. It is used directly as the black fill's alpha and as the gate for
     * the fire icons.
     */
    private static float glowTicks = 0f;

    /**
     * Fire icon alpha from 0 to 1; reset to 0 whenever the black fade is incomplete.
     */
    private static float fireAlpha = 0f;
    /**
     * Accumulated time passed to drawFire to animate the flames; it is never reset.
     */
    private static float fireTime = 0f;

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.RightClickEmpty event) {

        // Only run on client
        if (event.getSide() != LogicalSide.CLIENT) {
            return;
        }

        // Only main hand (prevents double firing)
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (glowActive) {
            glowActive = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderOverlayPre(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type())
            return;

        // Reset the glow when not active
        if (!glowActive) {
            glowTicks = 0f;
            return;
        }

        // Advance and clamp at 1.0 so the screen stays fully black until cleared.
        final float animSec = 10.0f;
        // Each event adds partialTick / 200; with partialTick 0.5 that is 0.0025. The min holds
        // the value at 1 once it is reached.
        glowTicks = Math.min(1.0f, glowTicks + event.getPartialTick() / (20.0f * animSec));

        int w = Minecraft.m_91087_().m_91268_().m_85445_();
        int h = Minecraft.m_91087_().m_91268_().m_85446_();

        // Covers the whole window in the GUI pose stack with black at alpha glowTicks.
        DrawUtils.fill(event.getGuiGraphics().m_280168_(),
                0, 0, w, h,
                new Color(0f, 0f, 0f, glowTicks));
    }

    @SubscribeEvent
    public static void onOverlayRender(RenderGuiOverlayEvent.Post event) {
        // This check runs before the overlay filter, so fireAlpha drops to 0 on any overlay event
        // while the black fade is incomplete.
        if (glowTicks < 1.0f) {
            fireAlpha = 0.0f;
            return;
        }

        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;

        PoseStack poseStack = event.getGuiGraphics().m_280168_();


        // 1. Update fire alpha (Fade-in)
        final float animSec = 50.0f;
        // Same scheme as the black fade, but sized for 50 s: partialTick 0.5 adds 0.0005 per
        // event.
        fireAlpha = Math.min(1.0f, fireAlpha + event.getPartialTick() / (20.0f * animSec));

        float partialTick = event.getPartialTick();
        Minecraft mc = Minecraft.m_91087_();
        // Without a player or level there is nothing to scan, though fireAlpha has already
        // advanced by this point.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // 2. Gather entities within 55 blocks of the player's bounding box
        List<Entity> targets = mc.f_91073_.m_45976_(Entity.class, mc.f_91074_.m_20191_().m_82400_(55.0));

        Camera camera = mc.f_91063_.m_109153_();

        // 3. Build the matrices once per frame
        Matrix4f viewMatrix = createViewMatrix(camera);
        Matrix4f projectionMatrix = createProjectionMatrix(mc);

        for (Entity target : targets) {

            // 4. Interpolate position
            Vec3 pos = new Vec3(
                    Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_()),
                    Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_()),
                    Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_())
            );

            // Shift to center of height for the icon position
            Vec2 screenPos = worldToScreen(camera, pos.m_82520_(0, target.m_20206_() / 2.0f, 0), viewMatrix, projectionMatrix);

            // Entities whose centre lies behind the camera get null and are not drawn.
            if (screenPos == null) continue;

            // 5. Scale based on distance
            double distance = mc.f_91074_.m_20280_(target);
            // The player's own icon would sit at distance 0, so it is sized as if at distance 5:
            // 500 / √5 ≈ 223.6.
            if (target == mc.f_91074_) {
                distance = 5;
            }

            // Size shrinks with the square root of distance: 25 gives 100 and 100 gives 50.
            // Subtracting half the size below centres the icon on the projected point.
            float size = (float) (500.0 / Math.sqrt(distance));

            float x = screenPos.f_82470_ - size / 2f;
            float y = screenPos.f_82471_ - size / 2f;

            // Advances once for each target that reaches this point, by the frame value divided by
            // 20; drawFire receives a tenth of the total.
            fireTime += Minecraft.m_91087_().m_91297_() / 20;


            // Draw it!
            DrawUtils.drawFire(
                    poseStack,
                    x, y,
                    size,
                    size,
                    fireTime / 10,
                    new Color(1.0f, 1.0f, 1.0f, fireAlpha)
            );
        }
    }

    public static Vec2 worldToScreen(
            Camera camera,
            Vec3 worldPos,
            Matrix4f viewMatrix,
            Matrix4f projectionMatrix
    ) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 camPos = camera.m_90583_();

        // Subtracting the camera position first keeps the coordinates small and lets the view
        // matrix hold rotation only.
        Vec3 rel = worldPos.m_82546_(camPos);

        Vector4f pos =
                new Vector4f(
                        (float) rel.f_82479_,
                        (float) rel.f_82480_,
                        (float) rel.f_82481_,
                        1.0f
                );

        pos = viewMatrix.transform(pos);
        pos = projectionMatrix.transform(pos);

        // Behind camera
        if (pos.w() <= 0.0f) return null;

        // Dividing by w gives normalized device coordinates, which span -1 to 1 across the visible
        // area.
        float ndcX = pos.x() / pos.w();
        float ndcY = pos.y() / pos.w();

        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();

        // NDC +1 is the top of the view, but screen Y grows downward, so Y is flipped: ndc (0, 0)
        // lands at the centre and ndcY 1 at screenY 0. The window size getters match those used
        // for the black fill, so icons and fill share one coordinate space.
        float screenX = (ndcX * 0.5f + 0.5f) * screenWidth;
        float screenY = (1.0f - (ndcY * 0.5f + 0.5f)) * screenHeight;

        return new Vec2(screenX, screenY);
    }

    public static Matrix4f createViewMatrix(Camera camera) {
        // Starts from identity with no translation, because worldToScreen already passes
        // camera-relative positions.
        PoseStack pose = new PoseStack();

        float pitch = camera.m_90589_();
        float yaw = camera.m_90590_();

        // Rotation around X axis (Pitch)
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));

        // Rotation around Y axis (Yaw)
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw + 180.0F));

        // Rotations post-multiply, so points are turned by yaw first and by pitch second.
        return pose.m_85850_().m_252922_();
    }

    // Perspective projection built from the current FOV and window aspect ratio
    public static Matrix4f createProjectionMatrix(Minecraft mc) {
        // The FOV option is read as an Integer in degrees and used as it is.
        float fov = ((Integer) mc.f_91066_.m_231837_().m_231551_()).floatValue();
        float aspect = (float) mc.m_91268_().m_85441_() / (float) mc.m_91268_().m_85442_();

        float near = 0.05F;
        float far = 1000.0F;

        // ySideLen is cot(fov / 2). At fov 70, tan 35° ≈ 0.700 gives about 1.428, and with aspect
        // 16/9, xSideLen is about 0.803.
        float ySideLen = (float) (1.0F / Math.tan(Math.toRadians(fov / 2)));
        float xSideLen = ySideLen / aspect;

        Matrix4f mat = new Matrix4f();

        mat.m00(xSideLen);
        mat.m11(ySideLen);

        // These z terms map view depth between near 0.05 and far 1000 onto -1..1 after the divide
        // by w.
        mat.m22(-(far + near) / (far - near));
        // m23 = -1 copies -z into w, so points in front of the camera, at negative view z, get
        // positive w. Setting m33 to 0 below drops the identity's w = 1. worldToScreen discards
        // anything with w ≤ 0.
        mat.m23(-1.0F);

        mat.m32(-(2.0F * far * near) / (far - near));
        mat.m33(0.0F);

        return mat;
    }

}

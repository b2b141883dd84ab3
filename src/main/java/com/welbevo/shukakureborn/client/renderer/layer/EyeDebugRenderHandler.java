/*
 * Draws a frozen player at a stored pose on the client, by swapping values around each player
 * render. The Pre handler looks up the pose in EyeDebugState, copies the player's current rotation
 * fields into the static saved fields and overwrites them with the frozen values. It then pushes
 * the pose stack and shifts the model to the frozen position. The Post handler restores the saved
 * values and pops that entry, so each Pre must be matched by its Post. The saved fields hold one
 * player's values at a time.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "shukakureborn",
        value = Dist.CLIENT,
        bus   = Mod.EventBusSubscriber.Bus.FORGE
)
public final class EyeDebugRenderHandler {

    private EyeDebugRenderHandler() {}

    // saved rotations of the player being rendered
    private static float savedYRot;
    private static float savedXRot;
    private static float savedYRotO;
    private static float savedXRotO;
    private static float savedYBodyRot;
    private static float savedYBodyRotO;
    private static float savedYHeadRot;
    private static float savedYHeadRotO;

    /**
     * Set only after the rotations are saved, so Post restores nothing that Pre did not capture.
     */
    private static boolean values_swapped = false;

    @SubscribeEvent
    public static void onPlayerRenderPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();

        EyeDebugState.FrozenPose pose = EyeDebugState.getFrozen(player);
        if (pose == null) return; // not frozen

        // Save current rotations
        savedYRot      = player.m_146908_();
        savedXRot      = player.m_146909_();
        savedYRotO     = player.f_19859_;
        savedXRotO     = player.f_19860_;
        savedYBodyRot  = player.f_20883_;
        savedYBodyRotO = player.f_20884_;
        savedYHeadRot  = player.f_20885_;
        savedYHeadRotO = player.f_20886_;
        values_swapped = true;

        // Apply frozen rotations

        player.m_146922_(pose.yaw());
        // The current and previous-tick fields get the same value, so blending them by the partial
        // tick gives exactly the frozen angle.
        player.f_19859_ = pose.yaw();
        player.m_146926_(pose.pitch());
        player.f_19860_ = pose.pitch();
        player.f_20883_ = pose.yBodyRot();
        player.f_20884_ = pose.yBodyRot();
        player.f_20885_ = pose.yHeadRot();
        player.f_20886_ = pose.yHeadRot();

        // Move the rendered model to the frozen position

        PoseStack ps = event.getPoseStack();
        // Pushed before translating so the pop in onPlayerRenderPost removes only this offset and
        // leaves the caller's stack depth unchanged.
        ps.m_85836_();

        // Offset from the interpolated render position to the frozen one, e.g. frozen x 10.0 and
        // render x 12.5 give dx -2.5.
        double pt = event.getPartialTick();
        double dx = pose.x() - Mth.m_14139_(pt, player.f_19790_, player.m_20185_());
        double dy = pose.y() - Mth.m_14139_(pt, player.f_19791_, player.m_20186_());
        double dz = pose.z() - Mth.m_14139_(pt, player.f_19792_, player.m_20189_());

        // Adding the offset to the stack cancels the live interpolated position, and the model
        // lands at the frozen coordinates.
        ps.m_85837_(dx, dy, dz);
    }

    @SubscribeEvent
    public static void onPlayerRenderPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();

        if (!EyeDebugState.isFrozen(player)) return;
        // Guards against a Post with no matching swap, such as a player frozen after its Pre had
        // already run.
        if (!values_swapped) return;

        // Restore saved rotations
        player.m_146922_(savedYRot);
        player.m_146926_(savedXRot);
        player.f_19859_  = savedYRotO;
        player.f_19860_  = savedXRotO;
        player.f_20883_  = savedYBodyRot;
        player.f_20884_  = savedYBodyRotO;
        player.f_20885_  = savedYHeadRot;
        player.f_20886_  = savedYHeadRotO;

        // Pop the offset translation
        event.getPoseStack().m_85849_();

        // Reset so that a later Post for a player that was not swapped does not restore these
        // values onto it.
        values_swapped = false;
    }
}

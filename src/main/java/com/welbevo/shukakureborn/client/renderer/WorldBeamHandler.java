/*
 * Keeps a client-side list of timed beams between pairs of entities and draws them every frame.
 * addBeam appends to ACTIVE_BEAMS. The client tick handler counts each entry down and drops it
 * when it runs out. The level render handler draws the entries after translucent blocks. All three
 * methods read and write the same static list directly.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.util.JointTrack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldBeamHandler {

    /**
     * One beam request: two entity ids that are looked up again every frame, a colour and width
     * passed through to BeamRenderer, and a tick countdown.
     */
    public static class BeamInstance {
        public final int sourceId;
        public final int targetId;
        public final int color;
        public final float width;
        /**
         * The only mutable field, lowered by one at the end of each client tick.
         */
        public int ticksRemaining;

        public BeamInstance(int sourceId, int targetId, int color, float width, int duration) {
            this.sourceId = sourceId;
            this.targetId = targetId;
            this.color = color;
            this.width = width;
            this.ticksRemaining = duration;
        }
    }

    public static final List<BeamInstance> ACTIVE_BEAMS = new ArrayList<>();


    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only process at the END of the client tick
        if (event.phase == TickEvent.Phase.END && !ACTIVE_BEAMS.isEmpty()) {
            // The decrement happens before the test. A duration of 3 is removed at the end of the
            // third tick, and a duration of 0 or less is removed on the first tick after the beam
            // is added.
            ACTIVE_BEAMS.removeIf(beam -> {
                beam.ticksRemaining--;
                return beam.ticksRemaining <= 0;
            });
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing at this single stage means each beam is drawn at most once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (ACTIVE_BEAMS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        float pt = event.getPartialTick();

        // Camera position for this frame
        net.minecraft.world.phys.Vec3 camPos = event.getCamera().m_90583_();

        BeamRenderer.updateShaderTime();

        // The push comes before the camera offset so the pop at the end restores the caller's
        // pose. The offset lets world-space start and end points go straight to BeamRenderer.
        ps.m_85836_();

        // Apply inverse camera transform so beams are drawn in world coordinates
        ps.m_85837_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);

        for (BeamInstance beam : ACTIVE_BEAMS) {
            net.minecraft.world.entity.Entity source = mc.f_91073_.m_6815_(beam.sourceId);
            net.minecraft.world.entity.Entity target = mc.f_91073_.m_6815_(beam.targetId);

            // If the source or target is missing or not alive, the beam is skipped for this frame
            // but stays in the list until its countdown ends. It is drawn again on any frame where
            // both entities are valid.
            if (source != null && target != null && source.m_6084_() && target.m_6084_()) {

                net.minecraft.world.phys.Vec3 start = JointTrack.getJointWithTranslation(source, new Vec3f(0,0,0), Armatures.BIPED.toolR, pt);

                // With no joint position, the start falls back to 0.6 of the source's height. For
                // an entity 1.8 tall that is 1.08 above its interpolated position. The end uses
                // 0.5 of the target's height, which is 0.9 for the same size.
                if (start == null) {
                    start = source.m_20318_(pt).m_82520_(0, source.m_20206_() * 0.6, 0);
                }

                // *** INTERPOLATED END POSITION ***
                // Use m_20318_(pt) for the target's body, too!
                net.minecraft.world.phys.Vec3 end = target.m_20318_(pt).m_82520_(0, target.m_20206_() * 0.5, 0);

                BeamRenderer.renderBeam(ps, buffer, start, end, beam.width, beam.color);
            }
        }

        // Immediate render of the beams (flushing these specific batches)
        buffer.m_109912_(BeamRenderer.BEAM_RENDER_TYPE);
        ps.m_85849_();
    }
    /**
     * Can be called between ticks; the new beam is drawn on each frame until its countdown reaches
     * 0 on a client tick.
     */
    public static void addBeam(int srcId, int dstId, int color, float width, int time) {
        // Add to the list
        ACTIVE_BEAMS.add(new BeamInstance(srcId, dstId, color, width, time));
    }
}

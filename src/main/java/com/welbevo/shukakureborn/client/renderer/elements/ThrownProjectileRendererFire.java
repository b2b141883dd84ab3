/*
 * Renders the fire shuriken as a spinning item. While it is tethered and still flying, it also
 * draws a glowing cord from the thrower's hand to the projectile. The start of the cord comes from
 * the Epic Fight hand joint when that works. Otherwise it comes from a camera-based or body-based
 * fallback. The end is the projectile's interpolated position. drawRope turns the two points into
 * a parabola, builds a side vector at each sample point that carries over from the previous one,
 * and emits a ribbon of two triangles per segment. The ribbon is expressed relative to the
 * projectile so that it lines up with the item's pose.
 */
package com.welbevo.shukakureborn.client.renderer.elements;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityShurikenFire;
import com.welbevo.shukakureborn.util.JointTrack;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

public class ThrownProjectileRendererFire extends ThrownItemRenderer<EntityShurikenFire> {

    private final ItemRenderer itemRenderer;
    private static final RenderType ROPE_TYPE = RenderType.m_110475_();

    /** Chakra-cord dimensions / vibe */
    private static final float HALF_WIDTH = 0.012F;   // ~2 cm wide
    /**
     * The cord is treated as 6% longer than the straight distance; the extra length feeds into the
     * sag.
     */
    private static final float SLACK      = 1.06F;    // a touch of slack for graceful sag
    private static final float SAG_K      = 0.16F;    // sag relative to slack
    /**
     * The sample count is bounded so that short cords still curve and long cords stay cheap.
     */
    private static final int   MIN_SEG    = 8;
    private static final int   MAX_SEG    = 80;

    /** vertical offset of the first-person anchor */
    private static final float FP_Y_OFFSET = -0.12F;

    public ThrownProjectileRendererFire(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemRenderer = ctx.m_174025_();
    }

    public ThrownProjectileRendererFire(EntityRendererProvider.Context ctx, float scale, boolean fullBright) {
        super(ctx, scale, fullBright);
        this.itemRenderer = ctx.m_174025_();
    }

    @Override
    public void m_7392_(EntityShurikenFire e, float yaw, float pt,
                        PoseStack pose, MultiBufferSource buf, int packedLight) {
        // --- draw the item ---
        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(e.m_146909_() + 90.0F));
        if (!e.isInGround()) {
            // The item turns 50 degrees per whole tick, one full turn every 7.2 ticks. Without
            // partialTicks, it steps once per tick.
            pose.m_252781_(Axis.f_252403_.m_252977_(e.f_19797_ * 50.0F));
        } else {
            // Once it is stuck in the ground, the angles come from the entity rather than from the
            // tick count, so it stops spinning.
            pose.m_252781_(Axis.f_252436_.m_252977_(e.getRandomAngle()));
            pose.m_252781_(Axis.f_252403_.m_252977_(e.getRandomRotation()));
        }
        itemRenderer.m_269128_(((ItemSupplier)e).m_7846_(), ItemDisplayContext.GROUND, packedLight,
                OverlayTexture.f_118083_, pose, buf, e.m_9236_(), e.m_19879_());
        pose.m_85849_();

        // --- render rope if tethered & airborne ---
        if (e.isTethered() && !e.isInGround() && e.m_19749_() instanceof LivingEntity owner) {
            // 1) Try Epic Fight native hand joint
            Vec3 startW = anchorStartEpicFight(owner);
            // 2) If EF failed, fallback to camera-relative pose
            if (startW == null) startW = fallbackStart(owner, pt);
            // The end point blends the previous-tick position fields with the current position by
            // pt, matching where the projectile appears this frame.
            Vec3 endW = new Vec3(
                    Mth.m_14139_(pt, e.f_19790_, e.m_20185_()),
                    Mth.m_14139_(pt, e.f_19791_, e.m_20186_()),
                    Mth.m_14139_(pt, e.f_19792_, e.m_20189_())
            );
            // 3) sanity: don’t draw absurd far cords
            if (startW != null && startW.m_82557_(endW) <= 64 * 64) {
                // The cord is drawn only when the squared distance is at most 4096, that is,
                // within 64 blocks.
                drawRope(pose, buf, startW, endW, e, pt);
            }
        }
    }

    /* ====================== Rope ====================== */

    private static void drawRope(PoseStack pose, MultiBufferSource buf,
                                 Vec3 startW, Vec3 endW, EntityShurikenFire e, float pt) {
        Vec3 diff = endW.m_82546_(startW);
        // The length is floored at 1e-4 so that later divisions and normalisations never see zero.
        double straight = Math.max(1.0e-4, diff.m_82553_());
        // Segments scale at 18 per block, clamped to 8 to 80. For example, 0.3 blocks gives 5,
        // raised to 8; 2 blocks gives 36; 10 blocks gives 180, capped at 80.
        int seg = Mth.m_14045_((int)(straight * 18.0), MIN_SEG, MAX_SEG);

        // parabolic sag
        Vec3[] P = new Vec3[seg + 1];
        double rope = straight * SLACK;
        double extra = Math.max(0.0, rope - straight);
        // With SLACK at 1.06, extra is 0.06 × straight, so sag = straight × (0.0096 + 0.015). A
        // 10-block cord dips about 0.246 blocks at its middle.
        double sag = (extra * SAG_K) + (straight * 0.015);

        for (int i = 0; i <= seg; i++) {
            double t = (double) i / seg;
            // 4t(1 − t) is 0 at both ends and 1 at t = 0.5. The cord therefore starts and ends
            // exactly on the anchors and sags most halfway.
            double arch = 4.0 * t * (1.0 - t);
            P[i] = new Vec3(
                    Mth.m_14139_(t, startW.f_82479_, endW.f_82479_),
                    Mth.m_14139_(t, startW.f_82480_, endW.f_82480_) - sag * arch,
                    Mth.m_14139_(t, startW.f_82481_, endW.f_82481_)
            );
        }

        // tangents
        Vec3[] T = new Vec3[seg + 1];
        for (int i = 0; i < seg; i++) T[i] = P[i + 1].m_82546_(P[i]).m_82541_();
        // The last point has no successor, so it reuses the direction of the final segment.
        T[seg] = P[seg].m_82546_(P[seg - 1]).m_82541_();

        // parallel transport frame
        Vec3 flat = new Vec3(diff.f_82479_, 0, diff.f_82481_);
        // The starting side vector is horizontal and perpendicular to the cord's ground
        // projection: (-z, 0, x) normalised. A purely vertical cord has no such direction and
        // falls back to the X axis.
        Vec3 sideBase = (flat.m_82556_() < 1e-8) ? new Vec3(1, 0, 0)
                : new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82541_();
        Vec3[] S = new Vec3[seg + 1]; S[0] = sideBase;
        for (int i = 1; i <= seg; i++) {
            Vec3 tCur = T[i];
            Vec3 prev = S[i - 1];
            // Removing the part of the previous side vector that lies along the new tangent keeps
            // it perpendicular while changing it as little as possible, so the ribbon does not
            // twist between segments.
            Vec3 transported = prev.m_82546_(tCur.m_82490_(prev.m_82526_(tCur)));
            if (transported.m_82556_() < 1e-8) transported = sideBase;
            S[i] = transported.m_82541_();
            // A side vector that flipped direction against its predecessor is reversed, so
            // neighbouring edges never cross.
            if (S[i].m_82526_(S[i - 1]) < 0) S[i] = S[i].m_82490_(-1.0);
        }

        // local space around shuriken to avoid precision loss
        Vec3 entityPosW = new Vec3(
                Mth.m_14139_(pt, e.f_19790_, e.m_20185_()),
                Mth.m_14139_(pt, e.f_19791_, e.m_20186_()),
                Mth.m_14139_(pt, e.f_19792_, e.m_20189_())
        );

        // slight segment overlap along the tangent
        final double EPS = 1.0e-4;
        VertexConsumer vc = buf.m_6299_(ROPE_TYPE);
        PoseStack.Pose last = pose.m_85850_();

        for (int i = 0; i < seg; i++) {
            // Each segment is stretched by EPS past both of its points along the tangent, so
            // neighbouring quads overlap slightly instead of leaving hairline gaps.
            Vec3 startWorld = P[i].m_82546_(T[i].m_82490_(EPS));
            Vec3 endWorld   = P[i + 1].m_82549_(T[i].m_82490_(EPS));

            // Subtracting the same interpolated position used for endW places the cord's far end
            // at the pose origin, where the shuriken is drawn.
            Vec3 start = startWorld.m_82546_(entityPosW);
            Vec3 end   = endWorld.m_82546_(entityPosW);

            // side offsets at half width
            Vec3 s0 = S[i].m_82490_(HALF_WIDTH);
            // Each end of a segment uses its own point's side vector, so the ribbon width follows
            // the frame as it rotates.
            Vec3 s1 = S[i + 1].m_82490_(HALF_WIDTH);

            // cheap banding
            float shade0 = ((i & 1) == 0) ? 0.68f : 0.48f;
            // The shade depends on the point index, so neighbouring segments share the colour at
            // their common point. Each segment blends between 0.68 and 0.48; for i = 0 it runs
            // from 0.68 to 0.48.
            float shade1 = (((i + 1) & 1) == 0) ? 0.68f : 0.48f;
            // The light value is fixed, so the cord ignores the packedLight passed in for the
            // entity.
            int light0 = 0xF000F0;
            int light1 = 0xF000F0;

            // 6 verts (2 tris) per quad
            addLocal(vc, last, start.m_82549_(s0), shade0, light0);
            addLocal(vc, last, start.m_82546_(s0), shade0, light0);
            addLocal(vc, last, end.m_82549_(s1),   shade1, light1);

            addLocal(vc, last, end.m_82549_(s1),   shade1, light1);
            addLocal(vc, last, start.m_82546_(s0), shade0, light0);
            addLocal(vc, last, end.m_82546_(s1),   shade1, light1);
        }
    }

    /* ---------- Epic Fight anchors & helpers ---------- */

    private static Vec3 anchorStartEpicFight(LivingEntity caster) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer lp = mc.f_91074_;
        // Returning null here sends the caller to fallbackStart.
        if (lp == null) return null;

        // 1st person anchor at the hand, nudged along the view
        if (caster == lp && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            Vec3 hand = joint(lp, caster, Armatures.BIPED.handR, new Vec3f(0,0,0));
            // If the right-hand joint cannot be resolved, the right tool joint is tried next.
            if (hand == null) hand = joint(lp, caster, Armatures.BIPED.toolR, new Vec3f(0,0,0));
            if (hand != null) {
                Vector3f lookJ = mc.f_91063_.m_109153_().m_253058_();
                Vec3 look = new Vec3(lookJ.x(), lookJ.y(), lookJ.z());
                return hand.m_82549_(look.m_82490_(0.12)).m_82520_(0, FP_Y_OFFSET, 0);
            }
        }

        // default hand (3rd person)
        Vec3 p = joint(lp, caster, Armatures.BIPED.handR, new Vec3f(0,0,0));
        // This may still be null when neither joint resolves, which leaves the choice to
        // fallbackStart.
        if (p == null) p = joint(lp, caster, Armatures.BIPED.toolR, new Vec3f(0,0,0));
        return p;
    }

    /** Fallbacks that always work. */
    private static Vec3 fallbackStart(LivingEntity caster, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        // In first person, the start sits 0.9 ahead of the camera and 0.06 lower. Otherwise, it is
        // built from the caster's m_20299_(pt) position plus 0.6 of m_20156_() and 0.15 of
        // m_20289_(pt), lowered by 0.25.
        if (caster == mc.f_91074_ && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            Camera cam = mc.f_91063_.m_109153_();
            Vector3f lookJ = cam.m_253058_();
            Vec3 look = new Vec3(lookJ.x(), lookJ.y(), lookJ.z());
            return cam.m_90583_().m_82549_(look.m_82490_(0.90)).m_82520_(0, -0.06, 0); // close to view
        } else {
            return caster.m_20299_(pt).m_82549_(caster.m_20156_().m_82490_(0.6))
                    .m_82549_(caster.m_20289_(pt).m_82490_(0.15)).m_82520_(0, -0.25, 0);
        }
    }

    private static Vec3 joint(LocalPlayer renderer, LivingEntity ent, Joint j, Vec3f offs) {
        // Any Throwable from the joint lookup becomes null, so an Epic Fight failure falls through
        // to the next anchor option instead of aborting the render.
        try {
            return JointTrack.getJointWithTranslation(ent, offs, j, Minecraft.m_91087_().m_91296_());
        } catch (Throwable t) {
            return null;
        }
    }

    /* ---------- Vertex emitter (local coordinates) ---------- */

    private static void addLocal(VertexConsumer vc, PoseStack.Pose last, Vec3 p, float shade, int light) {
        // Vertices carry only position, an equal grey in every channel at full alpha, and light.
        // The position is transformed by the current pose matrix.
        vc.m_252986_(last.m_252922_(), (float)p.f_82479_, (float)p.f_82480_, (float)p.f_82481_)
                .m_85950_(shade, shade, shade, 1.0f)
                .m_85969_(light)
                .m_5752_();
    }
}

package com.welbevo.shukakureborn.client.renderer.elements.earth;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneSandwichEntity;
import com.welbevo.shukakureborn.common.jutsu.elements.earth.StoneSandwichAnim;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws two copies of the model on opposite sides of the owner's facing. Their placement is driven
 * by the entity state: emerging, closing, slammed or despawning.
 */
public class StoneSandwichRenderer extends EntityRenderer<StoneSandwichEntity> {

    // =========================================================
    // PLACEMENT / TUNING KNOBS (edit these to change the look)
    // =========================================================


    /** Starting spread of the pair from the center, before closing. */
    private static final double SPAWN_DISTANCE = 0.5;

    /**
     * How far the pair slam AROUND the target (each side uses this offset).
     * 0.0 = same point, 0.5 = square-ish spread.
     */
    private static final double TARGET_OFFSET  = 0.5;

    // =====================
    // SIDE OFFSET MULTIPLIERS (local space, applied after the rotations)
    // Think "brother spacing" (left/right separation)
    // =====================

    /** Brother A (e.g., RIGHT) offsets */
    private static double RIGHT_OFFSET_SIDE()    { return -1.4; }
    private static double RIGHT_OFFSET_UP()      { return  1.8; }
    private static double RIGHT_OFFSET_FORWARD() { return -0.0; }

    /** Brother B (e.g., LEFT) offsets */
    private static double LEFT_OFFSET_SIDE()    { return -1.4; }
    private static double LEFT_OFFSET_UP()      { return  1.8; }
    private static double LEFT_OFFSET_FORWARD() { return  2.0; }

    // =========================================================
    // Implementation
    // =========================================================

    public StoneSandwichRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(StoneSandwichEntity entity) {
        return entity.objTexture();
    }

    @Override
    public boolean m_5523_(StoneSandwichEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Returns true for every frustum, so the pair is never culled by the entity's own bounds,
        // even though both halves are drawn well away from the entity position.
        return true;
    }

    @Override
    public void m_7392_(StoneSandwichEntity e, float entityYaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        SimpleObjLoader.Model model = ObjModelManager.get(e.objModel());
        if (model == null) return;

        StoneSandwichEntity.State state = e.getState();
        // st includes the partial tick. The close progress call below takes the raw tick count and
        // pt separately.
        float st = e.getStateTicks() + pt;

        float emergeT  = 0f;
        float slamT    = 0f;
        float despawnT = 0f;

        switch (state) {
            case EMERGING -> {
                // Emerging lasts 20 ticks. For example, st = 10 gives emergeT = 0.5.
                emergeT = Mth.m_14036_(st / 20f, 0f, 1f);
            }
            case CLOSING -> {
                emergeT = 1f;
                slamT = StoneSandwichAnim.getCloseProgress(e.getStateTicks(), pt);
            }
            case SLAMMED -> {
                emergeT = 1f;
                slamT = 1f;
            }
            case DESPAWNING -> {
                emergeT = 1f;
                slamT = 1f;
                // Despawning lasts 60 ticks. For example, st = 30 gives despawnT = 0.5.
                despawnT = Mth.m_14036_(st / 60f, 0f, 1f);
            }
            // Any other state leaves every factor at 0: full spread and a scoop of -90 degrees.
            default -> { }
        }

        // Start spread distance is based on spawn distance, where we reduce it based on the progress of the jutsu.
        double spread = Mth.m_14139_(slamT, SPAWN_DISTANCE, TARGET_OFFSET);

        // Rotation animation (starts at minus 90)
        float p = emergeT * emergeT;
        // Despawning plays the emerge curve backwards. For example, despawnT = 0.5 gives r = 0.5,
        // p = 0.25 and a scoop of -67.5 degrees, the same as emergeT = 0.5.
        if (state == StoneSandwichEntity.State.DESPAWNING) {
            float r = 1f - despawnT;
            p = r * r;
        }
        // p runs from 0 to 1, so scoopRot runs from -90 to 0 degrees. Squaring p makes the scoop
        // start slowly.
        float scoopRot = Mth.m_14179_(p, -90f, 0f);

        // =========================================================
        // PERPENDICULAR DIRECTION: side axis yaw = ownerYaw - 90
        // =========================================================
        float ownerYaw = e.getOwnerYaw();
        Vec3 side = Vec3.m_82498_(0f, ownerYaw - 90);

        // ----------------------------
        // Brother A (e.g. RIGHT)
        // ----------------------------
        ps.m_85836_();
        // Only x and z are used, so both halves stay at the entity's height. A takes +spread and B
        // takes -spread, which mirrors them across the centre.
        Vec3 offA = side.m_82490_(spread);
        ps.m_85837_(offA.f_82479_, 0.0, offA.f_82481_);

        // IMPORTANT:
        // Rotate the model YAW from ownerYaw so BOTH sides split correctly.
        // Also fix "facing wrong direction" by flipping yaw 180.
        ps.m_252781_(Axis.f_252436_.m_252977_(180f - ownerYaw + 180.0F));

        // Yaw spin in local
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        // Scoop rotation in local
        ps.m_252781_(Axis.f_252393_.m_252977_(scoopRot));

        // This offset is in the rotated local frame. A carries the extra 180-degree yaw, so the
        // same SIDE and FORWARD values point the opposite way in the world for A than for B.
        applyLocalOffset(ps, RIGHT_OFFSET_SIDE(), RIGHT_OFFSET_UP(), RIGHT_OFFSET_FORWARD());

        ObjRenderUtil.renderPivotCentered(model, ps, buf, m_5478_(e), e.useCutout(), light, OverlayTexture.f_118083_, e.baseScale());
        ps.m_85849_();

        // ----------------------------
        // Brother B (e.g. LEFT)
        // ----------------------------
        ps.m_85836_();
        Vec3 offB = side.m_82490_(-spread);
        ps.m_85837_(offB.f_82479_, 0.0, offB.f_82481_);

        // Same yaw as brother A, without the extra 180 spin
        ps.m_252781_(Axis.f_252436_.m_252977_(180f - ownerYaw + 180.0F));


        // Scoop rotation in local
        ps.m_252781_(Axis.f_252393_.m_252977_(scoopRot));

        applyLocalOffset(ps, LEFT_OFFSET_SIDE(), LEFT_OFFSET_UP(), LEFT_OFFSET_FORWARD());

        ObjRenderUtil.renderPivotCentered(model, ps, buf, m_5478_(e), e.useCutout(), light, OverlayTexture.f_118083_, e.baseScale());
        ps.m_85849_();
    }

    /**
     * A translation of all zeros would change nothing, so it is skipped.
     */
    private void applyLocalOffset(PoseStack ps, double side, double up, double forward) {
        if (side != 0 || up != 0 || forward != 0) {
            ps.m_85837_(side, up, forward);
        }
    }
}

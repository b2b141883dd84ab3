/*
 * Draws a stone wall entity from an OBJ mesh that rises out of the ground as the entity's emerge
 * offset shrinks. The render method builds one pose from the hitbox middle, the facing yaw, a
 * downward emerge shift, a fixed placement offset, fixed stand-up rotations, the base scale and a
 * pivot shift. It then feeds every non-empty part to a local triangle writer. That writer converts
 * each vertex from Z-up to Y-up, picks or computes one normal per triangle and emits four vertices
 * per triangle through a shared vertex helper.
 */
package com.welbevo.shukakureborn.client.renderer.elements.earth;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneWall;
import com.welbevo.shukakureborn.common.objloader.ObjMesh;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class StoneWallRenderer extends EntityRenderer<EntityStoneWall> {

    // Start orientation (stand wall upright)
    private static final float MODEL_ROT_X = 90f;
    private static final float MODEL_ROT_Y = 0f;
    private static final float MODEL_ROT_Z = -180f;

    // Your final position offsets
    private static final float MODEL_POS_X = 4.1f;
    private static final float MODEL_POS_Y = -2.55f;
    private static final float MODEL_POS_Z = -2.35f;

    // ===== OBJ LOCAL ORIGIN FIX (pivot correction in OBJ-local space) =====
    // If your OBJ origin is NOT on the face, you MUST set this to the point
    // that is actually the "face/front" center of the model (in OBJ-local coords).
    private static final float OBJ_PIVOT_X = 0.034763634f;
    /**
     * Subtracted after scaling, so these are in model units and mark the mesh point placed at the
     * rotated origin.
     */
    private static final float OBJ_PIVOT_Y = 0.8437500f;
    private static final float OBJ_PIVOT_Z = 0.0f;

    public StoneWallRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(EntityStoneWall e) {
        return e.objTexture();
    }

    @Override
    public void m_7392_(EntityStoneWall e, float entityYaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        SimpleObjLoader.Model model = ObjModelManager.get(e.objModel());
        if (model == null || model.parts.isEmpty()) return;
        ps.m_85836_();

        // Entity -> center of hitbox
        ps.m_85837_(0.0, e.m_20206_() * 0.5, 0.0);

        // Apply facing yaw
        float yaw = Mth.m_14179_(pt, e.f_19859_, e.m_146908_());
        // The yaw is negated. The placement offset below lies in this turned frame, so it rotates
        // with the wall's facing.
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));

        // Emerge up (under ground)
        float y = e.emergeOffsetY(pt);
        // Applied after the yaw, but a vertical move is unchanged by a Y rotation, so a positive
        // offset sinks the wall.
        ps.m_85837_(0.0, -y, 0.0);

        // ---- FINAL TRANSFORM ----
        // 1) Move to your final spot
        ps.m_252880_(MODEL_POS_X, MODEL_POS_Y, MODEL_POS_Z);

        // 2) Then rotate from that position
        ps.m_252781_(Axis.f_252529_.m_252977_(MODEL_ROT_X));
        ps.m_252781_(Axis.f_252436_.m_252977_(MODEL_ROT_Y));
        ps.m_252781_(Axis.f_252403_.m_252977_(MODEL_ROT_Z));

        // Scale
        float s = e.baseScale();
        ps.m_85841_(s, s, s);

        // ===== KEY FIX =====
        // Shift model so the pivot (face) is at OBJ origin (rotation happens around this now).
        ps.m_252880_(-OBJ_PIVOT_X, -OBJ_PIVOT_Y, -OBJ_PIVOT_Z);

        VertexConsumer cons = buf.m_6299_(RenderType.m_110446_(e.objTexture()));

        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        for (ObjMesh m : model.parts.values()) {
            if (m == null || m.triCount == 0) continue;

            drawMesh(cons, pose, nmat, light, m);
        }

        ps.m_85849_();
        super.m_7392_(e, entityYaw, pt, ps, buf, light);
    }

    private void drawMesh(VertexConsumer cons, Matrix4f pose, Matrix3f nmat, int light, ObjMesh m) {
        // All three arrays are needed; if any is absent, every triangle gets a computed face
        // normal instead.
        boolean hasVNormals = (m.nx != null && m.ny != null && m.nz != null);

        for (int tri = 0; tri < m.triCount; tri++) {
            // Vertex data is stored flat, with three consecutive entries per triangle.
            int i0 = tri * 3, i1 = i0 + 1, i2 = i0 + 2;

            // Convert Blender Z-up -> MC Y-up
            float x0 = m.vx[i0], y0 = m.vz[i0], z0 = -m.vy[i0];
            float x1 = m.vx[i1], y1 = m.vz[i1], z1 = -m.vy[i1];
            float x2 = m.vx[i2], y2 = m.vz[i2], z2 = -m.vy[i2];

            float u0 = m.u[i0], v0 = m.v[i0];
            float u1 = m.u[i1], v1 = m.v[i1];
            float u2 = m.u[i2], v2 = m.v[i2];

            float nx, ny, nz;
            if (hasVNormals) {
                // Only the first vertex's normal is used, so each triangle is flat shaded even
                // when per-vertex normals exist. The normal gets the same axis swap as the
                // positions.
                nx = m.nx[i0]; ny = m.nz[i0]; nz = -m.ny[i0];
            } else {
                float ux = x1 - x0, uy = y1 - y0, uz = z1 - z0;
                float vx = x2 - x0, vy = y2 - y0, vz = z2 - z0;

                // Cross product of edge v0->v1 by edge v0->v2. For example, v0 (0,0,0), v1 (1,0,0)
                // and v2 (0,0,1) give (0,-1,0), so the winding order decides which side the normal
                // faces.
                nx = uy * vz - uz * vy;
                ny = uz * vx - ux * vz;
                nz = ux * vy - uy * vx;

                float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                // A near-zero length means a collapsed triangle; falling back to straight up
                // avoids dividing by zero.
                if (len < 1e-7f) { nx = 0; ny = 1; nz = 0; }
                else { nx /= len; ny /= len; nz /= len; }
            }

            // Each triangle is sent as four vertices because the entity buffer takes vertices in
            // groups of four. Without the fourth, later triangles would pair with the wrong
            // vertices.
            emit(cons, pose, nmat, light, x0, y0, z0, u0, v0, nx, ny, nz);
            emit(cons, pose, nmat, light, x1, y1, z1, u1, v1, nx, ny, nz);
            emit(cons, pose, nmat, light, x2, y2, z2, u2, v2, nx, ny, nz);

            // Duplicate last vertex to turn the triangle into a degenerate quad
            emit(cons, pose, nmat, light, x2, y2, z2, u2, v2, nx, ny, nz);
        }
    }

    private void emit(VertexConsumer cons, Matrix4f pose, Matrix3f nmat, int light,
                      float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // The position goes through the pose matrix and the normal through the normal matrix.
        // Color is opaque white and the overlay is the default one, so only texture and light vary
        // per vertex.
        cons.m_252986_(pose, x, y, z)
                .m_85950_(1.0f, 1.0f, 1.0f, 1.0f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nmat, nx, ny, nz)
                .m_5752_();
    }
}

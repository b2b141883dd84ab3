/*
 * Draws an entity as a mesh read from an OBJ file, always turned to face a fixed world point. The
 * mesh and its bounding-box centre live in static fields shared by every instance. Both the
 * constructor and each render call ensureLoaded, which loads the file, converts the vertices from
 * Z-up to Y-up in place and sets the pivot. Rendering then orients the pose toward the target,
 * applies fixed model corrections and the entity's scale, and centres the mesh on the pivot. It
 * then hands each part to drawMeshAsQuads, which writes every triangle through emit as a
 * four-vertex face.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.ObjEntity;
import com.welbevo.shukakureborn.common.objloader.ObjMesh;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer iterates all parts and draws each triangle as a degenerate quad.
 */
public class ObjEntityRenderer extends EntityRenderer<ObjEntity> {
    private static final ResourceLocation OBJ_RL =
            new ResourceLocation("shukakureborn", "models/entity/wood_overlay.obj");
    private static final ResourceLocation TEX_RL =
            new ResourceLocation("shukakureborn", "textures/entity/wood_overlay.png");

    /**
     * Loaded model; while a load yields no parts, ensureLoaded retries the load on every call.
     */
    private static SimpleObjLoader.Model MODEL;
    /**
     * Parts keyed by normalized name; if two names normalize alike, the later entry overwrites the
     * earlier one.
     */
    private static final Map<String, ObjMesh> PARTS = new HashMap<>();
    /**
     * Set only after conversion and pivot are done, so the in-place conversion runs once per
     * loaded model.
     */
    private static boolean PREPARED = false;

    /**
     * Running bounding box of the converted vertices, seeded with extreme values so the first
     * vertex replaces them.
     */
    private static final float[] BMIN = {1e30f, 1e30f, 1e30f};
    private static final float[] BMAX = {-1e30f, -1e30f, -1e30f};
    private static final float[] PIVOT = new float[3]; // center


    /**
     * Fixed world point the mesh is turned toward, whatever the entity's own rotation.
     */
    private static final double TARGET_X = 125.0, TARGET_Y = 125.0, TARGET_Z = 125.0;


    private static final float MODEL_YAW_FIX = 125f;
    private static final float MODEL_PITCH_FIX = 135f;
    private static final float MODEL_ROLL_FIX = -25f;

    public ObjEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5f;
        ensureLoaded();
    }

    @Override
    public ResourceLocation m_5478_(ObjEntity e) { return TEX_RL; }

    @Override
    public void m_7392_(ObjEntity entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        ensureLoaded();
        // Nothing is drawn if the model failed to load or had no parts.
        if (PARTS.isEmpty()) return;


        pose.m_85836_();

        // Calculate direction
        Vec3 entityPos = entity.m_20318_(partialTicks);
        Vec3 targetPos = new Vec3(TARGET_X, TARGET_Y, TARGET_Z);
        Vec3 lookVec = targetPos.m_82546_(entityPos).m_82541_();
        // Yaw and pitch of the direction to the target, in degrees; e.g. an entity at
        // (125,125,120) has direction (0,0,1), giving yaw 0 and pitch 0, so the first rotation is
        // 180 degrees.
        float targetYaw = (float) (Mth.m_14136_(lookVec.f_82479_, lookVec.f_82481_) * (180 / Math.PI));
        float targetPitch = (float) (Mth.m_14136_(lookVec.f_82480_, lookVec.m_165924_()) * (180 / Math.PI));

        // Apply rotations
        pose.m_252781_(Axis.f_252436_.m_252977_(180 - targetYaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(targetPitch));

        // Rotation corrections
        pose.m_252781_(Axis.f_252436_.m_252977_(MODEL_YAW_FIX)); // Y
        pose.m_252781_(Axis.f_252529_.m_252977_(MODEL_PITCH_FIX)); // X
        pose.m_252781_(Axis.f_252403_.m_252977_(MODEL_ROLL_FIX)); // Z
        // Scaling is skipped at 1, where it would change nothing.
        if (entity.scale != 1) {
            pose.m_85841_(entity.scale, entity.scale, entity.scale);
        }
        // Last, so the mesh turns and scales about its centre, which sits on the entity
        pose.m_252880_(-PIVOT[0], -PIVOT[1], -PIVOT[2]);
        // Build quad-based VC
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(m_5478_(entity)));
        Matrix4f pMat = pose.m_85850_().m_252922_();
        Matrix3f nMat = pose.m_85850_().m_252943_();
        // The light argument is not used for the mesh; every vertex gets this fixed packed value.
        int packed = 0xF000F0;

        for (ObjMesh mesh : PARTS.values()) {
            // Null or empty parts are skipped.
            if (mesh == null || mesh.triCount == 0) continue;
            drawMeshAsQuads(vc, pMat, nMat, packed, mesh);
        }

        pose.m_85849_();
        // Called after the pop, so the base renderer works from the unrotated, unscaled pose.
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, light);
    }

    /**
     * Lowercases, trims, turns underscores into spaces and collapses whitespace runs; e.g.
     * "Trunk__Top " becomes "trunk top", and null becomes an empty key.
     */
    private static String norm(String s) {
        if (s == null) return "";
        return s.toLowerCase(Locale.ROOT).trim().replace('_',' ').replaceAll("\\s+"," ");
    }

    /** Load, convert from Z-up to Minecraft space (Y-up), compute bounds/pivot. */
    private static void ensureLoaded() {
        // Returns at once when a prepared, non-empty model is in place.
        if (MODEL != null && !PARTS.isEmpty() && PREPARED) return;

        MODEL = SimpleObjLoader.load(OBJ_RL);
        PARTS.clear();
        PREPARED = false;

        if (MODEL != null && MODEL.parts != null) {
            for (Map.Entry<String, ObjMesh> e : MODEL.parts.entrySet()) {
                PARTS.put(norm(e.getKey()), e.getValue());
            }
        }
        if (PARTS.isEmpty()) return;

        // Convert to MC space and accumulate bounds for the pivot
        for (ObjMesh m : PARTS.values()) {
            // The arrays hold three entries per triangle, so a mesh with 4 triangles has 12
            // vertices.
            int n = m.triCount * 3;
            for (int i = 0; i < n; i++) {
                float bx = m.vx[i], by = m.vy[i], bz = m.vz[i];
                // Z-up to Y-up: (x, y, z) becomes (x, z, -y), e.g. (1, 2, 3) becomes (1, 3, -2);
                // normals get the same mapping so lighting matches the moved vertices.
                float mx = bx, my = bz, mz = -by;
                m.vx[i] = mx; m.vy[i] = my; m.vz[i] = mz;

                float bnx = m.nx[i], bny = m.ny[i], bnz = m.nz[i];
                m.nx[i] = bnx; m.ny[i] = bnz; m.nz[i] = -bny;

                if (mx < BMIN[0]) BMIN[0] = mx; if (my < BMIN[1]) BMIN[1] = my; if (mz < BMIN[2]) BMIN[2] = mz;
                if (mx > BMAX[0]) BMAX[0] = mx; if (my > BMAX[1]) BMAX[1] = my; if (mz > BMAX[2]) BMAX[2] = mz;
            }
        }

        // Center pivot
        PIVOT[0] = (BMIN[0] + BMAX[0]) * 0.5f;
        // Each pivot axis is the midpoint of the box; e.g. x bounds of -1 and 3 give 1.
        PIVOT[1] = (BMIN[1] + BMAX[1]) * 0.5f;
        PIVOT[2] = (BMIN[2] + BMAX[2]) * 0.5f;

        PREPARED = true;
    }

    /** Emit each triangle as a quad with its last vertex repeated (vtx0,vtx2,vtx1,vtx1). */
    private void drawMeshAsQuads(VertexConsumer vc, Matrix4f pMat, Matrix3f nMat, int packed, ObjMesh m) {
        final float EPS = 1e-8f;

        for (int t = 0; t < m.triCount; t++) {
            // Triangle t uses entries t*3 to t*3+2; for t = 2 these are 6, 7 and 8, emitted in the
            // order 6, 8, 7.
            int i0 = t * 3;
            int i1 = i0 + 1;
            int i2 = i0 + 2;
            // Swap vertices 1 and 2 to reverse the winding order
            int j1 = i2;
            int j2 = i1;


            float x0 = m.vx[i0], y0 = m.vy[i0], z0 = m.vz[i0];
            float x1 = m.vx[j1], y1 = m.vy[j1], z1 = m.vz[j1];
            float x2 = m.vx[j2], y2 = m.vy[j2], z2 = m.vz[j2];


            float nx0 = m.nx[i0], ny0 = m.ny[i0], nz0 = m.nz[i0];
            float nx1 = m.nx[j1], ny1 = m.ny[j1], nz1 = m.nz[j1];
            float nx2 = m.nx[j2], ny2 = m.ny[j2], nz2 = m.nz[j2];


            // Only the first vertex's normal is tested; when it is near zero, all three normals
            // are replaced by the face normal.
            boolean bad0 = (nx0*nx0 + ny0*ny0 + nz0*nz0) < EPS;
            if (bad0) {
                // Missing normal: use the face normal from the cross product
                float ux = x1 - x0, uy = y1 - y0, uz = z1 - z0;
                float vx = x2 - x0, vy = y2 - y0, vz = z2 - z0;
                float cx = uy*vz - uz*vy;
                float cy = uz*vx - ux*vz;
                float cz = ux*vy - uy*vx;
                // For a degenerate triangle the cross product is near zero and the loaded normals
                // are kept; edges (1,0,0) and (0,1,0) give the normal (0,0,1).
                float l2 = cx*cx + cy*cy + cz*cz;
                if (l2 > EPS) {
                    float inv = (float)(1.0 / Math.sqrt(l2));
                    cx *= inv; cy *= inv; cz *= inv;
                    nx0 = nx1 = nx2 = cx;
                    ny0 = ny1 = ny2 = cy;
                    nz0 = nz1 = nz2 = cz;
                }
            }


            float u0 = m.u[i0], v0 = m.v[i0];
            float u1 = m.u[j1], v1 = m.v[j1];
            float u2 = m.u[j2], v2 = m.v[j2];


            emit(vc, pMat, nMat, packed, x0, y0, z0, u0, v0, nx0, ny0, nz0);
            emit(vc, pMat, nMat, packed, x1, y1, z1, u1, v1, nx1, ny1, nz1);
            emit(vc, pMat, nMat, packed, x2, y2, z2, u2, v2, nx2, ny2, nz2);


            // Repeating the last vertex fills the fourth slot of the face, which collapses onto
            // the triangle.
            emit(vc, pMat, nMat, packed, x2, y2, z2, u2, v2, nx2, ny2, nz2);
        }
    }

    private void emit(VertexConsumer vc, Matrix4f pMat, Matrix3f nMat, int packed,
                      float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // Writes one vertex in white at full alpha with the default overlay, transforming the
        // position by pMat and the normal by nMat.
        vc.m_252986_(pMat, x, y, z)
                .m_85950_(1, 1, 1, 1)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packed)
                .m_252939_(nMat, nx, ny, nz)
                .m_5752_();
    }
}

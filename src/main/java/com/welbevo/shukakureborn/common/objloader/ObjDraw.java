/*
 * Turns a loaded SimpleObjLoader.Model, or a single ObjMesh, into vertices on a VertexConsumer
 * taken from the buffer source for a cutout or translucent render type. Each public method reads
 * the current pose and normal matrices, picks the parts and tint, and hands each mesh to one of
 * two triangle loops: drawMeshAsQuads for untinted drawing, or drawMeshWithColorOffset for tint
 * and offset. Both loops reverse the winding, compute a face normal, skip near-degenerate
 * triangles and send four vertices per triangle. The noLight flag routes vertices to the cosmetic
 * emitters, which replace the normal and the light.
 */
package com.welbevo.shukakureborn.common.objloader;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Rendering utility that turns a SimpleObjLoader.Model into a stream of
 * triangles (each emitted as a quad with a repeated last vertex) using
 * VertexConsumer/PoseStack.
 *
 * Per-triangle normals are computed from the geometry.
 */
public final class ObjDraw {
    /**
     * Holds only static helpers, and the private constructor prevents instances.
     */
    private ObjDraw() {}

    /**
     * Draws every non-empty part in white with the caller's packed light and per-triangle normals,
     * all into one VertexConsumer.
     */
    public static void renderModel(SimpleObjLoader.Model model,
            PoseStack ps,
            MultiBufferSource buf,
            ResourceLocation texture,
            boolean cutout,
            int packedLight,
            float importScale,
            boolean pivotAtFloor) {
        // A null model or one with no parts returns before the vertex consumer is fetched.
        if (model == null || model.parts.isEmpty())
            return;

        // importScale and pivotAtFloor are not applied; geometry is drawn in raw model coordinates.
        VertexConsumer vc = buf.m_6299_(cutout ? RenderType.m_110458_(texture) : RenderType.m_110446_(texture));
        // Both matrices come from the current top entry of the stack. Each emitter sends positions
        // through pose and normals through nmat.
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        for (ObjMesh m : model.parts.values()) {
            // Null meshes and meshes with zero triangles are skipped without stopping the rest of
            // the model.
            if (m == null || m.triCount == 0)
                continue;
            // With noLight false, each vertex goes through emit and so gets the computed normal
            // and packedLight.
            drawMeshAsQuads(vc, pose, nmat, packedLight, m, false);
        }
    }

    /**
     * Draws one mesh untinted. Triangle t reads slots 3t, 3t+1 and 3t+2 of the mesh arrays, and
     * each triangle that survives adds four vertices, so a mesh of N triangles adds at most 4N.
     */
    private static void drawMeshAsQuads(VertexConsumer vc,
            Matrix4f pose, Matrix3f nmat,
            int packedLight, ObjMesh m, boolean noLight) {
        // This is a threshold on the squared length of the unnormalized cross product, which
        // equals four times the squared triangle area. A triangle below it is dropped; for
        // example, three collinear points give 0.
        final float EPS = 1.0e-8f;

        for (int t = 0; t < m.triCount; t++) {
            // Example: t = 2 gives i0 = 6, i1 = 7 and i2 = 8.
            int i0 = t * 3, i1 = i0 + 1, i2 = i0 + 2;

            // Reverse the triangle winding
            int j1 = i2, j2 = i1;

            // After the swap, a triangle stored as A, B, C in slots 6, 7, 8 is read as A, C, B,
            // that is, slots 6, 8, 7.
            float x0 = m.vx[i0], y0 = m.vy[i0], z0 = m.vz[i0];
            float x1 = m.vx[j1], y1 = m.vy[j1], z1 = m.vz[j1];
            float x2 = m.vx[j2], y2 = m.vy[j2], z2 = m.vz[j2];

            float ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
            float bx = x2 - x0, by = y2 - y0, bz = z2 - z0;
            // The edges are taken in the reversed order, so the normal agrees with the emitted
            // winding. For example, a = (1,0,0) and b = (0,1,0) give n = (0,0,1).
            float nx = ay * bz - az * by;
            float ny = az * bx - ax * bz;
            float nz = ax * by - ay * bx;
            float l2 = nx * nx + ny * ny + nz * nz;
            // Skipping near-degenerate triangles also keeps the division below from using a zero
            // length.
            if (l2 < EPS)
                continue;
            // The square root is taken in double and cast back. After the three multiplies the
            // normal has unit length; for example, (0,0,2) becomes (0,0,1).
            float inv = (float) (1.0 / Math.sqrt(l2));
            nx *= inv;
            ny *= inv;
            nz *= inv;

            // UVs follow the reversed winding
            float u0 = m.u[i0], v0 = m.v[i0];
            float u1 = m.u[j1], v1 = m.v[j1];
            float u2 = m.u[j2], v2 = m.v[j2];

            // The last vertex is emitted twice so the triangle fills a quad
            if (noLight) {
                // Cosmetic lighting: full-bright white
                emitCosmetic(vc, pose, nmat, x0, y0, z0, u0, v0);
                emitCosmetic(vc, pose, nmat, x1, y1, z1, u1, v1);
                emitCosmetic(vc, pose, nmat, x2, y2, z2, u2, v2);
                emitCosmetic(vc, pose, nmat, x2, y2, z2, u2, v2);
            } else {
                // All four vertices share one flat face normal, so lighting is uniform across the
                // triangle.
                emit(vc, pose, nmat, packedLight, x0, y0, z0, u0, v0, nx, ny, nz);
                emit(vc, pose, nmat, packedLight, x1, y1, z1, u1, v1, nx, ny, nz);
                emit(vc, pose, nmat, packedLight, x2, y2, z2, u2, v2, nx, ny, nz);
                emit(vc, pose, nmat, packedLight, x2, y2, z2, u2, v2, nx, ny, nz);
            }
        }
    }

    /**
     * Writes one vertex: the position through pose, all color components set to 1, the UV,
     * OverlayTexture.f_118083_, the given light, and the normal through nmat, ending with m_5752_.
     * The other emitters use the same call order.
     */
    private static void emit(VertexConsumer vc, Matrix4f pose, Matrix3f nmat,
            int light, float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        vc.m_252986_(pose, x, y, z)
                .m_85950_(1f, 1f, 1f, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nmat, nx, ny, nz)
                .m_5752_();
    }

    /**
     * Render cosmetic overlay full-bright with a fixed normal
     */
    public static void renderCosmeticModel(SimpleObjLoader.Model model,
            PoseStack ps,
            MultiBufferSource buf,
            ResourceLocation texture,
            boolean cutout) {
        // Uses the same guard and loop as renderModel, but every part goes through the cosmetic
        // path, so the scene light has no effect.
        if (model == null || model.parts.isEmpty())
            return;

        VertexConsumer vc = buf.m_6299_(cutout ? RenderType.m_110458_(texture) : RenderType.m_110446_(texture));
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        for (ObjMesh m : model.parts.values()) {
            if (m == null || m.triCount == 0)
                continue;
            // The light value passed here is ignored on this path, because emitCosmetic writes its
            // own.
            drawMeshAsQuads(vc, pose, nmat, 0x00F000F0, m, true); // true = flat shading only
        }
    }

    /**
     * Render OBJ model with tint applied to pupils/iris only (or all parts if no pupil group found)
     */
    public static void renderModelWithPupilTint(SimpleObjLoader.Model model,
            PoseStack ps,
            MultiBufferSource buf,
            ResourceLocation texture,
            boolean cutout,
            int packedLight,
            float r,
            float g,
            float b) {
        // Draws the whole model lit with the caller's light. Which parts receive the tint depends
        // on their names.
        if (model == null || model.parts.isEmpty())
            return;

        VertexConsumer vc = buf.m_6299_(cutout ? RenderType.m_110458_(texture) : RenderType.m_110446_(texture));
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        // Check if model has "pupil" or "iris" groups to determine tinting behavior
        var hasPupilGroup = model.parts.keySet().stream()
            .anyMatch(name -> name.toLowerCase(Locale.ROOT).contains("pupil") || name.toLowerCase(Locale.ROOT).contains("iris"));

        // hasPupilGroup was computed over every key, including parts skipped here for being null
        // or empty. An empty "iris" group therefore still leaves the other parts white.
        for (Map.Entry<String, ObjMesh> entry : model.parts.entrySet()) {
            ObjMesh m = entry.getValue();
            if (m == null || m.triCount == 0)
                continue;

            // Names are matched case-insensitively with Locale.ROOT; for example, "Left_Iris" and
            // "PUPIL_R" both match.
            var name = entry.getKey().toLowerCase(Locale.ROOT);
            boolean isPupil = name.contains("pupil") || name.contains("iris");

            // If we have pupil groups, tint only pupils and leave the rest white; otherwise tint everything
            float tintR = (!hasPupilGroup || isPupil) ? r : 1.0f;
            float tintG = (!hasPupilGroup || isPupil) ? g : 1.0f;
            float tintB = (!hasPupilGroup || isPupil) ? b : 1.0f;

            // drawMeshWithColor applies a zero offset and lit shading.
            drawMeshWithColor(vc, pose, nmat, packedLight, m, tintR, tintG, tintB);
        }
    }

    /**
     * Render cosmetic OBJ model with tint applied to pupils/iris only (or all parts if no pupil group found)
     */
    public static void renderCosmeticModelWithPupilTint(SimpleObjLoader.Model model,
            PoseStack ps,
            MultiBufferSource buf,
            ResourceLocation texture,
            boolean cutout,
            float r,
            float g,
            float b) {
        // This is the cosmetic counterpart of renderModelWithPupilTint. It selects the tint the
        // same way but takes no light parameter and draws full-bright with the fixed normal.
        if (model == null || model.parts.isEmpty())
            return;

        VertexConsumer vc = buf.m_6299_(cutout ? RenderType.m_110458_(texture) : RenderType.m_110446_(texture));
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        // Check if model has "pupil" or "iris" groups to determine tinting behavior
        var hasPupilGroup = model.parts.keySet().stream()
            .anyMatch(name -> name.toLowerCase(Locale.ROOT).contains("pupil") || name.toLowerCase(Locale.ROOT).contains("iris"));

        for (Map.Entry<String, ObjMesh> entry : model.parts.entrySet()) {
            ObjMesh m = entry.getValue();
            if (m == null || m.triCount == 0)
                continue;

            var name = entry.getKey().toLowerCase(Locale.ROOT);
            boolean isPupil = name.contains("pupil") || name.contains("iris");

            // If we have pupil groups, tint only pupils and leave the rest white; otherwise tint everything
            float tintR = (!hasPupilGroup || isPupil) ? r : 1.0f;
            float tintG = (!hasPupilGroup || isPupil) ? g : 1.0f;
            float tintB = (!hasPupilGroup || isPupil) ? b : 1.0f;

            // The light argument goes unused here because noLight is true, and offsets of 0 leave
            // positions unchanged.
            drawMeshWithColorOffset(vc, pose, nmat, 0x00F000F0, m, tintR, tintG, tintB, 0f, 0f, 0f, true); // true = flat shading only
        }
    }

    /**
     * Render a single mesh with custom color tint
     */
    public static void renderMeshWithTint(ObjMesh mesh,
            PoseStack ps,
            MultiBufferSource buf,
            ResourceLocation texture,
            boolean cutout,
            int packedLight,
            float r,
            float g,
            float b) {
        // A null or empty mesh returns early. Otherwise the mesh is drawn lit with one uniform
        // tint and no offset.
        if (mesh == null || mesh.triCount == 0)
            return;

        VertexConsumer vc = buf.m_6299_(cutout ? RenderType.m_110458_(texture) : RenderType.m_110446_(texture));
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        drawMeshWithColor(vc, pose, nmat, packedLight, mesh, r, g, b);
    }

    /**
     * Render a single mesh with custom color tint and position offset
     */
    public static void renderMeshWithTintOffset(ObjMesh mesh,
            PoseStack ps,
            MultiBufferSource buf,
            ResourceLocation texture,
            boolean cutout,
            int packedLight,
            float r,
            float g,
            float b,
            float offsetX,
            float offsetY,
            float offsetZ) {
        // Like renderMeshWithTint, but every vertex is shifted by the offset in the mesh's own
        // coordinates before being sent with pose. For example, offsetY = 0.5 raises the mesh by
        // half a model unit.
        if (mesh == null || mesh.triCount == 0)
            return;

        VertexConsumer vc = buf.m_6299_(cutout ? RenderType.m_110458_(texture) : RenderType.m_110446_(texture));
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        drawMeshWithColorOffset(vc, pose, nmat, packedLight, mesh, r, g, b, offsetX, offsetY, offsetZ, false);
    }

    /**
     * Render a cosmetic mesh with custom color tint and position offset (flat shaded, full-bright)
     */
    public static void renderCosmeticMeshWithTintOffset(ObjMesh mesh,
            PoseStack ps,
            MultiBufferSource buf,
            ResourceLocation texture,
            boolean cutout,
            float r,
            float g,
            float b,
            float offsetX,
            float offsetY,
            float offsetZ) {
        // Flat, full-bright version of renderMeshWithTintOffset, so no light is taken.
        if (mesh == null || mesh.triCount == 0)
            return;

        VertexConsumer vc = buf.m_6299_(cutout ? RenderType.m_110458_(texture) : RenderType.m_110446_(texture));
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nmat = ps.m_85850_().m_252943_();

        drawMeshWithColorOffset(vc, pose, nmat, 0x00F000F0, mesh, r, g, b, offsetX, offsetY, offsetZ, true); // true = flat shading
    }

    /**
     * Wrapper that passes a zero offset and lit shading.
     */
    private static void drawMeshWithColor(VertexConsumer vc,
            Matrix4f pose, Matrix3f nmat,
            int packedLight, ObjMesh m, float r, float g, float b) {
        drawMeshWithColorOffset(vc, pose, nmat, packedLight, m, r, g, b, 0f, 0f, 0f, false);
    }

    /**
     * Triangle loop behind every tinted draw. It mirrors drawMeshAsQuads step for step, but adds
     * the offset to positions and passes r, g, b to the emitters.
     */
    private static void drawMeshWithColorOffset(VertexConsumer vc,
            Matrix4f pose, Matrix3f nmat,
            int packedLight, ObjMesh m, float r, float g, float b, float offsetX, float offsetY, float offsetZ, boolean noLight) {
        final float EPS = 1.0e-8f;

        for (int t = 0; t < m.triCount; t++) {
            int i0 = t * 3, i1 = i0 + 1, i2 = i0 + 2;

            // Reverse the triangle winding
            int j1 = i2, j2 = i1;

            // The offset is added to all three vertices before the edges are formed, so it cancels
            // in the differences, and the normal and the degenerate test match the unshifted mesh.
            // For example, offset (5,0,0) moves A = (0,0,0) to (5,0,0) and C = (1,0,0) to (6,0,0),
            // but the edge stays (1,0,0).
            float x0 = m.vx[i0] + offsetX, y0 = m.vy[i0] + offsetY, z0 = m.vz[i0] + offsetZ;
            float x1 = m.vx[j1] + offsetX, y1 = m.vy[j1] + offsetY, z1 = m.vz[j1] + offsetZ;
            float x2 = m.vx[j2] + offsetX, y2 = m.vy[j2] + offsetY, z2 = m.vz[j2] + offsetZ;

            float ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
            float bx = x2 - x0, by = y2 - y0, bz = z2 - z0;
            float nx = ay * bz - az * by;
            float ny = az * bx - ax * bz;
            float nz = ax * by - ay * bx;
            float l2 = nx * nx + ny * ny + nz * nz;
            // This test decides which triangles are drawn on both paths, including the cosmetic
            // one where the computed normal is not emitted.
            if (l2 < EPS)
                continue;
            float inv = (float) (1.0 / Math.sqrt(l2));
            nx *= inv;
            ny *= inv;
            nz *= inv;

            // UVs follow the reversed winding
            float u0 = m.u[i0], v0 = m.v[i0];
            float u1 = m.u[j1], v1 = m.v[j1];
            float u2 = m.u[j2], v2 = m.v[j2];

            // The last vertex is emitted twice so the triangle fills a quad
            if (noLight) {
                // Cosmetic lighting with custom color
                emitCosmeticColored(vc, pose, nmat, x0, y0, z0, u0, v0, r, g, b);
                emitCosmeticColored(vc, pose, nmat, x1, y1, z1, u1, v1, r, g, b);
                emitCosmeticColored(vc, pose, nmat, x2, y2, z2, u2, v2, r, g, b);
                emitCosmeticColored(vc, pose, nmat, x2, y2, z2, u2, v2, r, g, b);
            } else {
                // On the lit path each vertex carries the tint, the face normal and the caller's
                // packedLight.
                emitColored(vc, pose, nmat, packedLight, x0, y0, z0, u0, v0, nx, ny, nz, r, g, b);
                emitColored(vc, pose, nmat, packedLight, x1, y1, z1, u1, v1, nx, ny, nz, r, g, b);
                emitColored(vc, pose, nmat, packedLight, x2, y2, z2, u2, v2, nx, ny, nz, r, g, b);
                emitColored(vc, pose, nmat, packedLight, x2, y2, z2, u2, v2, nx, ny, nz, r, g, b);
            }
        }
    }

    /**
     * Uses the same call order as emit, with r, g, b in place of the first three color components;
     * the fourth stays 1.
     */
    private static void emitColored(VertexConsumer vc, Matrix4f pose, Matrix3f nmat,
            int packedLight, float x, float y, float z, float u, float v, float nx, float ny, float nz, float r, float g, float b) {
        vc.m_252986_(pose, x, y, z)
                .m_85950_(r, g, b, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(nmat, nx, ny, nz)
                .m_5752_();
    }

    /**
     * White cosmetic vertex, delegating to emitCosmeticColored with 1, 1, 1.
     */
    private static void emitCosmetic(VertexConsumer vc, Matrix4f pose, Matrix3f nmat,
            float x, float y, float z, float u, float v) {
        emitCosmeticColored(vc, pose, nmat, x, y, z, u, v, 1f, 1f, 1f);
    }

    /**
     * Ignores the triangle's own normal and the scene light. It writes normal (0, 0, -1) through
     * nmat and the full-bright value, so every cosmetic face is shaded alike.
     */
    private static void emitCosmeticColored(VertexConsumer vc, Matrix4f pose, Matrix3f nmat,
            float x, float y, float z, float u, float v, float r, float g, float b) {
        vc.m_252986_(pose, x, y, z)
                .m_85950_(r, g, b, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0x00F000F0) // Full-bright light
                .m_252939_(nmat, 0f, 0f, -1f) // Fixed normal for flat shading
                .m_5752_();
    }
}

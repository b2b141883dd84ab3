/*
 * Finds a lash texture and draws it as one flat textured quad in the current pose. resolveTexture
 * picks a key and tries a chain of mod resource paths, and it returns the first one the resource
 * manager can find. render looks up a per-texture shift and scale, works out the quad corners from
 * fixed size and offset constants, and emits four vertices with full light and overlay data. A
 * null texture makes render draw nothing.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class LashOverlayRenderer {

    private static final float U0 = 0.0f;
    private static final float V0 = 0.0f;

    private static final float U1 = 1.0f;
    private static final float V1 = 1.0f;
    private static final float LASH_WIDTH  = 0.500f;
    private static final float LASH_HEIGHT = 0.465f;
    private static final float LASH_OFFSET_X = 0.0f;
    private static final float LASH_OFFSET_Y = -0.2325f;
    private static final float LASH_Z = -0.26f;

    private LashOverlayRenderer() {}

    /**
     * A non-empty lashId wins, and otherwise faceShapeId is used. For example, lashId "" and
     * faceShapeId "face1" try lashes/face1.png first, then brows/face1.png.
     */
    static ResourceLocation resolveTexture(String lashId, String faceShapeId) {
        String lashKey = (lashId != null && !lashId.isEmpty()) ? lashId : faceShapeId;
        if (lashKey == null || lashKey.isEmpty()) return null;

        // Use the lash texture for this key if it exists.
        ResourceLocation specific = resolveIfPresent("textures/skin/lashes/" + lashKey + ".png");
        if (specific != null) return specific;

        // Older configs might still point to brows/<key>.png; keep that as a fallback.
        ResourceLocation legacy = resolveIfPresent("textures/skin/brows/" + lashKey + ".png");
        if (legacy != null) return legacy;

        // Last resort when neither path exists for the key, and it still returns null if this file
        // is absent too.
        return resolveIfPresent("textures/skin/lashes/face1.png");
    }

    /**
     * The location is returned only when the resource manager can supply it, so callers can fall
     * through to the next candidate.
     */
    private static ResourceLocation resolveIfPresent(String path) {
        ResourceLocation rl = new ResourceLocation("shukakureborn", path);
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(rl);
        return resource.isPresent() ? rl : null;
    }

    static void render(PoseStack ps, MultiBufferSource buf,
                      ResourceLocation texture, int light) {
        if (texture == null) return;

        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();

        VertexConsumer vc = buf.m_6299_(
                RenderType.m_110473_(texture));

        // With the default transform, hw is 0.25 and hh is 0.2325, so x spans -0.25 to 0.25 and y
        // spans -0.465 to 0.0. For eye_3 the -0.015 shift moves x to -0.265 to 0.235.
        LashTransform transform = transformFor(texture);
        float hw = (LASH_WIDTH * transform.scaleX) * 0.5f;
        float hh = (LASH_HEIGHT * transform.scaleY) * 0.5f;
        float x0 = LASH_OFFSET_X + transform.offsetX - hw;
        float x1 = LASH_OFFSET_X + transform.offsetX + hw;
        float y0 = LASH_OFFSET_Y + transform.offsetY - hh;
        float y1 = LASH_OFFSET_Y + transform.offsetY + hh;

        // The x0 corners take U1 and the x1 corners take U0, so the texture's U axis runs opposite
        // to x. The y1 corners take V1.
        vertex(vc, m, n, x0, y1, LASH_Z, U1, V1, light);
        vertex(vc, m, n, x1, y1, LASH_Z, U0, V1, light);
        vertex(vc, m, n, x1, y0, LASH_Z, U0, V0, light);
        vertex(vc, m, n, x0, y0, LASH_Z, U1, V0, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n,
                              float x, float y, float z, float u, float v,
                              int light) {

        // Full white at full alpha leaves the texture colours unchanged. The normal (0, 0, -1) is
        // transformed by the pose's normal matrix.
        vc.m_252986_(m, x, y, z)
                .m_6122_(255, 255, 255, 255) // white = texture shows
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(n, 0f, 0f, -1f)
                .m_5752_();
    }

    /**
     * Only a texture whose path ends in /eye_3.png gets the shifted transform, and every other
     * texture uses DEFAULT.
     */
    private static LashTransform transformFor(ResourceLocation texture) {
        String path = texture.m_135815_();
        if (path.endsWith("/eye_3.png")) {
            return new LashTransform(-0.015f, 0.000f, 1.0f, 1.0f);
        }
        return LashTransform.DEFAULT;
    }

    private record LashTransform(
            float offsetX,
            float offsetY,
            float scaleX,
            float scaleY) {
        private static final LashTransform DEFAULT =
                new LashTransform(0.0f, 0.0f, 1.0f, 1.0f);
    }
}

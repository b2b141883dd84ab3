/*
 * Draws the Rasengan item as four nested, textured spheres that spin and animate over time, each
 * with its own shader and render type from NarutoRenderTypes. Outside GUI and FIXED contexts, the
 * render method positions the spheres for the display context and sets the Time and Opacity
 * uniforms on each ShaderRegistry shader. It then emits a UV sphere into the matching buffer
 * through renderSphere, which uses sphericalToCartesian for positions and put for each vertex.
 */
package com.welbevo.shukakureborn.client.renderer.item;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.registry.ShaderRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RasenganRenderer extends BlockEntityWithoutLevelRenderer {

    public RasenganRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffer, int packedLight, int packedOverlay) {

        // GUI and FIXED contexts draw nothing. They only set the shader and return before the
        // m_85836_ call, so nothing needs undoing there.
        boolean isGui = ctx == ItemDisplayContext.GUI || ctx == ItemDisplayContext.FIXED;
        if (isGui) {
            RenderSystem.setShader(GameRenderer::m_172817_);
            return;
        }

        pose.m_85836_();

        // Time rises by 2 per second from 0 to just under 200 and wraps every 100 seconds. For
        // example, 1,250 ms past a wrap gives 2.5.
        float time = (System.currentTimeMillis() % 100000) / 500.0f;

        // Фикс положения в руке

        if (ctx == ItemDisplayContext.GROUND) {
            // Ground and third-person contexts apply their own modifiersize before the shared 0.6
            // below, giving combined factors of 1.2 and 1.8, while first-person keeps 0.6. These
            // two branches call m_85841_ and m_85837_ in opposite orders. Because pose operations
            // compose with what is already on the stack, swapping the calls would change the
            // effective offset.
            float modifiersize = 2f;
            pose.m_85841_(modifiersize, modifiersize, modifiersize);
            pose.m_85837_(0.25,0.3, 0.22);
        }

        if (ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            float modifiersize = 3f;
            pose.m_85837_(0.5,0.6, 0.5);
            pose.m_85841_(modifiersize, modifiersize, modifiersize);
        }

        if (ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            pose.m_85837_(0.2,0.9, 0.87);
        }

        float modifiersize = 0.6f;
        pose.m_85841_(modifiersize, modifiersize, modifiersize);

        // The angle argument is time × 648, so it grows by 1,296 each second.
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 360f * 1.8f));

        Matrix4f matrix = pose.m_85850_().m_252922_();

        // Each shader's uniforms are set before its buffer is fetched, and only the outer layer
        // also gets Radius and Thickness. Time multipliers of 1, 1.5, 2 and 2 animate the layers
        // at different speeds. The radii passed to renderSphere are 0.11, 0.12, 0.1 and 0.03.
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Time").m_5985_(time);
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Opacity").m_5985_(0.8f);
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Radius").m_5985_(0.15f);
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Thickness").m_5985_(0.000025f);
        renderSphere(matrix, buffer.m_6299_(NarutoRenderTypes.getOuter()), 0.11f);

        ShaderRegistry.RASENGAN_SHADER_MIDDLE.m_173356_("Time").m_5985_(time * 1.5f);
        ShaderRegistry.RASENGAN_SHADER_MIDDLE.m_173356_("Opacity").m_5985_(0.6f);
        renderSphere(matrix, buffer.m_6299_(NarutoRenderTypes.getMiddle()), 0.12f);

        ShaderRegistry.RASENGAN_SHADER_INNER.m_173356_("Time").m_5985_(time * 2.0f);
        ShaderRegistry.RASENGAN_SHADER_INNER.m_173356_("Opacity").m_5985_(0.9f);
        renderSphere(matrix, buffer.m_6299_(NarutoRenderTypes.getInner()), 0.1f);

        ShaderRegistry.RASENGAN_SHADER_CORE.m_173356_("Time").m_5985_(time * 2.0f);
        ShaderRegistry.RASENGAN_SHADER_CORE.m_173356_("Opacity").m_5985_(0.9f);
        renderSphere(matrix, buffer.m_6299_(NarutoRenderTypes.getCore()), 0.03f);

        // Matches the m_85836_ call above, so the caller's pose stack depth is unchanged.
        pose.m_85849_();
        RenderSystem.setShader(GameRenderer::m_172817_);
    }

    private void renderSphere(Matrix4f matrix, VertexConsumer consumer, float radius) {
        // 15 rings by 15 sectors gives 225 cells, each emitted as two three-vertex triangles, so
        // each sphere has 1,350 vertices, which fits the TRIANGLES mode of the render types.
        // Texture coordinates follow the grid, with u = j/15 and v = i/15. In the first and last
        // rings two corners of each cell coincide at a pole, so one triangle per cell there has
        // zero area.
        int rings = 15;
        int sectors = 15;

        for (int i = 0; i < rings; ++i) {
            float lat0 = (float)Math.PI * i / rings;
            float lat1 = (float)Math.PI * (i + 1) / rings;
            float v0 = (float)i / rings;
            float v1 = (float)(i + 1) / rings;

            for (int j = 0; j < sectors; ++j) {
                float lon0 = (float)(Math.PI * 2 * j / sectors);
                float lon1 = (float)(Math.PI * 2 * (j + 1) / sectors);
                float u0 = (float)j / sectors;
                float u1 = (float)(j + 1) / sectors;

                Vector3f v00 = sphericalToCartesian(radius, lat0, lon0);
                Vector3f v10 = sphericalToCartesian(radius, lat0, lon1);
                Vector3f v01 = sphericalToCartesian(radius, lat1, lon0);
                Vector3f v11 = sphericalToCartesian(radius, lat1, lon1);

                // The two triangles split the cell along the diagonal from v10 to v01.
                put(consumer, matrix, v00, u0, v0);
                put(consumer, matrix, v10, u1, v0);
                put(consumer, matrix, v01, u0, v1);

                put(consumer, matrix, v10, u1, v0);
                put(consumer, matrix, v11, u1, v1);
                put(consumer, matrix, v01, u0, v1);
            }
        }
    }

    private void put(VertexConsumer vc, Matrix4f m, Vector3f p, float u, float v) {
        // After the matrix-transformed position and the UV pair, the same untransformed
        // coordinates are passed to m_5601_.
        vc.m_252986_(m, p.x(), p.y(), p.z()).m_7421_(u, v).m_5601_(p.x(), p.y(), p.z()).m_5752_();
    }

    /**
     * phi is measured from +y and theta turns around that axis in the x–z plane. For example, phi
     * = π/2 with theta = 0 gives (radius, 0, 0), and phi = 0 gives (0, radius, 0).
     */
    private Vector3f sphericalToCartesian(float radius, float phi, float theta) {
        float x = (float)(radius * Math.sin(phi) * Math.cos(theta));
        float y = (float)(radius * Math.cos(phi));
        float z = (float)(radius * Math.sin(phi) * Math.sin(theta));
        return new Vector3f(x, y, z);
    }
}

/*
 * Draws the swirling-orb item as four nested, shader-driven spheres whose animation comes from the
 * wall clock, so it needs no world state. m_108829_ chooses a placement for the display context
 * and spins the whole orb. For each layer it then writes values into the matching ShaderRegistry
 * shader, asks NarutoRenderTypes for that layer's buffer and emits a sphere through renderSphere.
 * renderSphere builds the mesh from latitude and longitude bands, turning each grid corner into a
 * point with sphericalToCartesian and writing it with put. The GUI and FIXED contexts draw
 * nothing.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.renderer.item.NarutoRenderTypes;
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
        super(Minecraft.m_91087_().m_167982_(), 
              Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // GUI and FIXED return right after setting the m_172817_ shader, which leaves the slot
        // empty; the normal path ends by setting that same shader.
        boolean isGui = transformType == ItemDisplayContext.GUI || transformType == ItemDisplayContext.FIXED;

        if (isGui) {
            RenderSystem.setShader(GameRenderer::m_172817_);
            return;
        }
        
        poseStack.m_85836_();
        
        // Milliseconds modulo 100000, divided by 500, gives a value in [0, 200) that wraps every
        // 100 seconds; a clock ending in 12345 ms gives 24.69. Each layer multiplies this value
        // for its own speed.
        float shaderTime = (System.currentTimeMillis() % 100000) / 500.0F; 
        
        // The context checks are independent ifs, and every path afterwards also gets the shared
        // 0.6 modifier.
        if (transformType == ItemDisplayContext.GROUND) {
            float modifier = 2f;
            poseStack.m_85841_(modifier, modifier, modifier);
            poseStack.m_85837_(0.25D, 0.30D, 0.22D); 
        }
        
        if (transformType == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            float modifier = 3f;
            poseStack.m_85837_(0.5D, 0.6D, 0.5D); 
            poseStack.m_85841_(modifier, modifier, modifier);
        }
        if (transformType == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            poseStack.m_85837_(0.2D,0.9D, 0.87D);
        }
        
        float modifier = 0.6f;
        poseStack.m_85841_(modifier, modifier, modifier);

        // The angle in degrees is shaderTime × 648, so 500 ms of clock adds 648 degrees, and at
        // the 100 s wrap it drops from just under 129600 back to 0.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(shaderTime * 360.0f * 1.8f));
        
        // One matrix is captured after all placement and spin, and all four layers share it, so
        // they stay concentric.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Only the outer shader receives Radius and Thickness, and each layer's values are written
        // before its buffer is requested.
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Time").m_5985_(shaderTime);
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Opacity").m_5985_(0.8f); 
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Radius").m_5985_(0.15f); 
        ShaderRegistry.RASENGAN_SHADER_OUTER.m_173356_("Thickness").m_5985_(0.000025f);
        
        renderSphere(matrix, bufferSource.m_6299_(NarutoRenderTypes.getOuter()), 0.11f);

        // Radii run 0.11 outer, 0.12 middle, 0.10 inner and 0.03 core, and the Time multipliers
        // run 1, 1.5, 2 and 2 in the same order.
        ShaderRegistry.RASENGAN_SHADER_MIDDLE.m_173356_("Time").m_5985_(shaderTime * 1.5f);
        ShaderRegistry.RASENGAN_SHADER_MIDDLE.m_173356_("Opacity").m_5985_(0.6f);
        
        renderSphere(matrix, bufferSource.m_6299_(NarutoRenderTypes.getMiddle()), 0.12f);

        ShaderRegistry.RASENGAN_SHADER_INNER.m_173356_("Time").m_5985_(shaderTime * 2.0f);
        ShaderRegistry.RASENGAN_SHADER_INNER.m_173356_("Opacity").m_5985_(0.9f);
        
        renderSphere(matrix, bufferSource.m_6299_(NarutoRenderTypes.getInner()), 0.10f);

        ShaderRegistry.RASENGAN_SHADER_CORE.m_173356_("Time").m_5985_(shaderTime * 2.0f);
        ShaderRegistry.RASENGAN_SHADER_CORE.m_173356_("Opacity").m_5985_(0.9f);
        
        renderSphere(matrix, bufferSource.m_6299_(NarutoRenderTypes.getCore()), 0.03f);

        poseStack.m_85849_();
        
        RenderSystem.setShader(GameRenderer::m_172817_);
    }

    /**
     * Builds a UV sphere from 15 polar bands (theta 0 to π, measured from +y) and 15 segments
     * around (phi 0 to 2π). Each cell emits two triangles as six vertices, so one call writes 15 ×
     * 15 × 6 = 1350 vertices, with u = j/15 and v = i/15. In the top band theta0 is 0, so v00 and
     * v10 both land at (0, radius, 0) and the first triangle of each cell there collapses.
     */
    private void renderSphere(Matrix4f matrix, VertexConsumer vc, float radius) {
        int stacks = 15;
        int slices = 15;

        for (int i = 0; i < stacks; i++) {
            float theta0 = (float) Math.PI * i / stacks;
            float theta1 = (float) Math.PI * (i + 1) / stacks;

            float v0 = (float) i / stacks;
            float v1 = (float) (i + 1) / stacks;

            for (int j = 0; j < slices; j++) {
                float phi0 = (float) (2 * Math.PI * j / slices);
                float phi1 = (float) (2 * Math.PI * (j + 1) / slices);

                float u0 = (float) j / slices;
                float u1 = (float) (j + 1) / slices;

                Vector3f v00 = sphericalToCartesian(radius, theta0, phi0);
                Vector3f v10 = sphericalToCartesian(radius, theta0, phi1);
                Vector3f v01 = sphericalToCartesian(radius, theta1, phi0);
                Vector3f v11 = sphericalToCartesian(radius, theta1, phi1);

                // Corners go v00, v10, v01 and then v10, v11, v01, so the shared edge v10–v01
                // splits the cell into two triangles.
                put(vc, matrix, v00, u0, v0);
                put(vc, matrix, v10, u1, v0);
                put(vc, matrix, v01, u0, v1);
                put(vc, matrix, v10, u1, v0);
                put(vc, matrix, v11, u1, v1);
                put(vc, matrix, v01, u0, v1);
            }
        }
    }

    /**
     * Passes the point through the matrix in the first call, then the texture coordinate, then the
     * raw point coordinates again, and ends the chain with m_5752_.
     */
    private void put(VertexConsumer vc, Matrix4f matrix, Vector3f point, float u, float v) {
        vc.m_252986_(matrix, point.x(), point.y(), point.z())
                .m_7421_(u, v)
                .m_5601_(point.x(), point.y(), point.z())
                .m_5752_();
    }

    /**
     * theta is measured from the +y axis and phi turns in the x–z plane: theta 0 gives (0, radius,
     * 0), and theta π/2 with phi 0 gives (radius, 0, 0).
     */
    private Vector3f sphericalToCartesian(float radius, float theta, float phi) {
        float x = (float) (radius * Math.sin(theta) * Math.cos(phi));
        float y = (float) (radius * Math.cos(theta));
        float z = (float) (radius * Math.sin(theta) * Math.sin(phi));
        return new Vector3f(x, y, z);
    }
}

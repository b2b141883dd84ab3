/*
 * Draws textured energy beams between two world points as two crossed, full-bright quads.
 * BEAM_RENDER_TYPE combines the ENERGY_BEAM shader, REPEATING_TEXTURE, additive blending, no face
 * culling and colour-only writes, so beams glow, show from both sides and leave depth unchanged.
 * renderBeam aligns the pose's Y axis with the beam and calls drawPlane twice. updateShaderTime
 * separately feeds the shader's GameTime uniform and only acts once ModShaders.ENERGY_BEAM is
 * non-null.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.renderer.shader.ModShaders;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BeamRenderer {

    private static final ResourceLocation BEAM_TEXTURE =
            new ResourceLocation("shukakureborn", "textures/effect/lightning_stream.png");

    /**
     * Blending ONE, ONE adds the beam's colour to what is already on screen, so black texels
     * vanish and overlapping beams brighten. The clear step restores the default blend function
     * for the next render type.
     */
    public static final RenderStateShard.TransparencyStateShard CUSTOM_ADDITIVE_TRANSPARENCY = new RenderStateShard.TransparencyStateShard(
            "shukaku_additive",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            }
    );

    /**
     * The two false flags turn off blur and mipmapping. The override sets the wrap modes after the
     * base setup has bound the texture, so the repeat applies to this texture.
     */
    public static final RenderStateShard.TextureStateShard REPEATING_TEXTURE = new RenderStateShard.TextureStateShard(BEAM_TEXTURE, false, false) {
        @Override
        public void m_110185_() {
            super.m_110185_();
            // GL_TEXTURE_2D: wrap S and T with GL_REPEAT
            RenderSystem.texParameter(3553, 10242, 10497);
            RenderSystem.texParameter(3553, 10243, 10497);
        }
    };

    /**
     * Vertices are grouped in QUADS, four per plane. The state disables culling so a plane seen
     * from behind still draws, and the write mask keeps colour writes on and depth writes off.
     */
    public static final RenderType BEAM_RENDER_TYPE = RenderType.m_173215_(
            "shukaku_energy_beam",
            DefaultVertexFormat.f_85820_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> ModShaders.ENERGY_BEAM))
                    .m_173290_(REPEATING_TEXTURE)
                    .m_110685_(CUSTOM_ADDITIVE_TRANSPARENCY)
                    .m_110661_(new RenderStateShard.CullStateShard(false))
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                    .m_110691_(false)
    );

    public static void updateShaderTime() {
        if (ModShaders.ENERGY_BEAM != null) {
            // The millisecond clock wraps every 100000 ms, so time runs from 0 to just under 100
            // s; for example, 123456789 ms gives 56789 and then 56.789 s. The wrap keeps the float
            // small enough to stay precise, but time jumps back to 0 every 100 seconds.
            float time = (System.currentTimeMillis() % 100000) / 1000.0f;
            ModShaders.ENERGY_BEAM.m_173356_("GameTime").m_5985_(time);
        }
    }

    /**
     * @param width  Diameter of the beam (bigger = thicker)
     * @param color  Packed ARGB color of the beam
     */
    public static void renderBeam(PoseStack ps, MultiBufferSource buffer, Vec3 start, Vec3 end, float width, int color) {
        Vec3 diff = end.m_82546_(start);
        double length = diff.m_82553_();

        // Beams shorter than 0.001 are skipped, since normalizing a near-zero direction below
        // would give an unusable rotation.
        if (length < 0.001) return;

        ps.m_85836_();

        // Move to start point and align Y-axis to the beam direction
        ps.m_85837_(start.f_82479_, start.f_82480_, start.f_82481_);
        Vector3f targetDir = new Vector3f((float)diff.f_82479_, (float)diff.f_82480_, (float)diff.f_82481_).normalize();
        Vector3f up = new Vector3f(0, 1, 0);
        // rotationTo turns local +Y onto the beam direction, so drawPlane can build the beam along
        // Y from 0 up to length.
        Quaternionf rotation = new Quaternionf().rotationTo(up, targetDir);
        ps.m_252781_(rotation);

        VertexConsumer builder = buffer.m_6299_(BEAM_RENDER_TYPE);
        Matrix4f mat = ps.m_85850_().m_252922_();

        // Draw two crossed planes
        drawPlane(builder, mat, width, (float) length, 0, color);
        // The second plane is turned 90 degrees about the beam axis, so the beam still looks solid
        // when seen edge-on to the first.
        drawPlane(builder, mat, width, (float) length, (float) (Math.PI / 2), color);

        ps.m_85849_();
    }

    private static void drawPlane(VertexConsumer builder, Matrix4f mat, float width, float length, float rotation, int color) {
        float halfW = width * 0.5f;
        // Colour is unpacked as ARGB: 0x80FF8000 gives a = 128, r = 255, g = 128 and b = 0.
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF, a = (color >> 24) & 0xFF;

        // The bottom corners sit halfW from the axis, on a line at angle rotation in the XZ plane.
        // With width 1 and rotation 0 they are at x = -0.5 and 0.5; with π/2 they move to z of
        // about -0.5 and 0.5.
        float x1 = -halfW * (float)Math.cos(rotation);
        float z1 = -halfW * (float)Math.sin(rotation);
        float x2 = halfW * (float)Math.cos(rotation);
        float z2 = halfW * (float)Math.sin(rotation);

        // Vertical UVs - the texture repeats along the beam length
        float v_start = 0.0f;
        // V advances one texture height per 3 blocks, so a 9-block beam gets v_end 3 and shows the
        // texture three times. This relies on the GL_REPEAT wrap set by REPEATING_TEXTURE.
        float v_end = length / 3.0f;

        // 0xF000F0 packs the highest block and sky light values, so the beam looks equally bright
        // in darkness.
        int light = 0xF000F0;

        // Bottom-left
        builder.m_252986_(mat, x1, 0, z1)
                .m_6122_(r, g, b, a)
                .m_7421_(0, v_start)
                .m_85969_(light)
                .m_5601_(0, 1, 0)
                .m_5752_();

        // Bottom-right
        builder.m_252986_(mat, x2, 0, z2)
                .m_6122_(r, g, b, a)
                .m_7421_(1, v_start)
                .m_85969_(light)
                .m_5601_(0, 1, 0)
                .m_5752_();

        // Top-right
        builder.m_252986_(mat, x2, (float) length, z2)
                .m_6122_(r, g, b, a)
                .m_7421_(1, v_end)
                .m_85969_(light)
                .m_5601_(0, 1, 0)
                .m_5752_();

        // Top-left
        builder.m_252986_(mat, x1, (float) length, z1)
                .m_6122_(r, g, b, a)
                .m_7421_(0, v_end)
                .m_85969_(light)
                .m_5601_(0, 1, 0)
                .m_5752_();
    }
}

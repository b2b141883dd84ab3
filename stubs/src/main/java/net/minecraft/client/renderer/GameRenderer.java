// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import net.minecraft.client.Camera;

public class GameRenderer {
    /**
     * Built here without reading any resource, unlike Minecraft, which loads these shaders on
     * resource reload.
     */
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", DefaultVertexFormat.f_85815_);
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex", DefaultVertexFormat.f_85817_);
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle", DefaultVertexFormat.f_85813_);
    private final Camera mainCamera = new Camera();

    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    public static ShaderInstance m_172817_() { return POSITION_TEX; }

    public static ShaderInstance m_172829_() { return PARTICLE; }

    public Camera m_109153_() { return mainCamera; }
}

// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** No GL: keeps the plain state the calls set, so it can be read back. */
public class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final Map<Integer, ResourceLocation> shaderTextures = new HashMap<>();
    private static final Map<Integer, Integer> texParameters = new HashMap<>();
    private static ShaderInstance shader;
    private static boolean blend, depthTest = true, depthMask = true;
    private static Enum<?>[] blendFunc = defaultFunc();

    private static Enum<?>[] defaultFunc() {
        return new Enum<?>[] {GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO};
    }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static boolean isBlendEnabled() { return blend; }

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static boolean isDepthTestEnabled() { return depthTest; }

    public static void depthMask(boolean mask) { depthMask = mask; }

    public static boolean isDepthMask() { return depthMask; }

    public static void defaultBlendFunc() { blendFunc = defaultFunc(); }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) { blendFunc = new Enum<?>[] {src, dst, src, dst}; }

    public static void blendFuncSeparate(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst, GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        blendFunc = new Enum<?>[] {src, dst, srcAlpha, dstAlpha};
    }

    /** Source colour, destination colour, source alpha, destination alpha factors. */
    public static Enum<?>[] getBlendFunc() { return blendFunc.clone(); }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures.put(unit, texture); }

    /**
     * This stub returns the location that was set, where Minecraft returns the integer texture id
     * bound to the unit.
     */
    public static ResourceLocation getShaderTexture(int unit) { return shaderTextures.get(unit); }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }

    /**
     * The target is ignored and values are keyed only by parameter name, so unlike GL the setting
     * does not belong to whichever texture is bound.
     */
    public static void texParameter(int target, int name, int value) { texParameters.put(name, value); }

    public static Integer getTexParameter(int name) { return texParameters.get(name); }
}

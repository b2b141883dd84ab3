// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt tint, no white flash: u = 0, v = 10. */
    public static final int f_118083_ = 10 << 16;
}

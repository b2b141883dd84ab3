// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA, ZERO
    }

    public enum SourceFactor {
        ONE, SRC_ALPHA, ZERO
    }
}

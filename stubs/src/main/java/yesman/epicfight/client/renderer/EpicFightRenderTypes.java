// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.client.renderer;

import net.minecraft.client.renderer.RenderType;

public class EpicFightRenderTypes {
    /** The triangle-mode variant of a render type; the stand-in's buffers take either, so it is the type itself. */
    public static RenderType triangles(RenderType renderType) {
        return renderType;
    }
}

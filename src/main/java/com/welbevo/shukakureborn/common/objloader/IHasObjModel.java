package com.welbevo.shukakureborn.common.objloader;

import net.minecraft.resources.ResourceLocation;

/**
 * Minimal contract for any entity or item that wants to render an OBJ model.
 */
public interface IHasObjModel {
    /** OBJ model resource location (e.g., shukakureborn:models/entity/foo.obj) */
    ResourceLocation objModel();

    /** Texture to bind while drawing */
    ResourceLocation objTexture();

    /** Whether to use a cutout vs translucent render type */
    default boolean useCutout() {
        // True selects RenderType.m_110458_ in ObjDraw; false selects m_110446_.
        return true;
    }

    /** Optional scale from OBJ units to world (blocks) */
    default float baseScale() {
        // 1.0 leaves model coordinates as they are.
        return 1.0f;
    }
}

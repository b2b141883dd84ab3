/*
 * Client-side visual tuning for each sand material. Each constant pairs a shared SandMaterialId
 * with a dust sprite count and an alpha range, and byId maps an id back to its constant.
 */
package com.welbevo.shukakureborn.client.clans.sand;

import com.welbevo.shukakureborn.common.sand.SandMaterialId;

import net.minecraft.resources.ResourceLocation;

public enum SandMaterial {
    DEFAULT(SandMaterialId.DEFAULT, 18, 0.16F, 0.36F),
    DUSTY(SandMaterialId.DUSTY, 28, 0.22F, 0.48F),
    DENSE(SandMaterialId.DENSE, 12, 0.10F, 0.26F);

    public static final ResourceLocation[] DUST_TEXTURES = new ResourceLocation[]{
            new ResourceLocation("shukakureborn", "textures/vfx/sand/sand_1.png"),
            new ResourceLocation("shukakureborn", "textures/vfx/sand/sand_2.png"),
            new ResourceLocation("shukakureborn", "textures/vfx/sand/sand_3.png"),
            new ResourceLocation("shukakureborn", "textures/vfx/sand/sand_5.png")
    };

    public final SandMaterialId id;
    public final int dustSprites;
    /**
     * For every constant the minimum alpha is below the maximum, so the pair forms a valid range;
     * denser materials use fewer sprites and fainter dust.
     */
    public final float minDustAlpha;
    public final float maxDustAlpha;

    SandMaterial(SandMaterialId id, int dustSprites, float minDustAlpha, float maxDustAlpha) {
        this.id = id;
        this.dustSprites = dustSprites;
        this.minDustAlpha = minDustAlpha;
        this.maxDustAlpha = maxDustAlpha;
    }

    /**
     * Scans the constants linearly and compares ids by reference. An id with no matching constant
     * falls back to DEFAULT, so callers never get null.
     */
    public static SandMaterial byId(SandMaterialId id) {
        for (SandMaterial material : values()) {
            if (material.id == id) return material;
        }
        return DEFAULT;
    }
}

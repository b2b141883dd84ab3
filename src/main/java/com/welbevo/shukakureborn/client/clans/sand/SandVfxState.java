/*
 * Fixed timing and placement of one sand effect. From these it derives age, a build-up progress
 * and a fade alpha for the current game time and partial tick. key gives the string that
 * identifies it in SandVfxRuntime.
 */
package com.welbevo.shukakureborn.client.clans.sand;

import com.welbevo.shukakureborn.common.sand.SandMaterialId;
import com.welbevo.shukakureborn.common.sand.SandShape;

import net.minecraft.world.phys.Vec3;

public final class SandVfxState {
    public final int casterId;
    public final SandShape shape;
    public final SandMaterialId materialId;
    public final Vec3 targetPos;
    public final long startTick;
    public final long endTick;
    public final float scale;

    public SandVfxState(int casterId, SandShape shape, SandMaterialId materialId, Vec3 targetPos, long startTick, int durationTicks, float scale) {
        this.casterId = casterId;
        this.shape = shape;
        this.materialId = materialId;
        this.targetPos = targetPos;
        this.startTick = startTick;
        // Duration is clamped to at least one tick and scale to at least 0.05, so zero or negative
        // inputs still give a visible, expiring effect.
        this.endTick = startTick + Math.max(1, durationTicks);
        this.scale = Math.max(0.05F, scale);
    }

    public float age(float partialTick, long gameTime) {
        return Math.max(0.0F, (gameTime - startTick) + partialTick);
    }

    public float progress(float partialTick, long gameTime) {
        // Progress climbs linearly and reaches 1 at twelve ticks of age.
        return Math.min(1.0F, age(partialTick, gameTime) / 12.0F);
    }

    /**
     * Fades in over the first six ticks and out over the last twelve before endTick. With a
     * 40-tick duration: at age 3, in is 0.5 and out is 37, giving 0.5. Six ticks before the end,
     * out/12 is 0.5.
     */
    public float alpha(float partialTick, long gameTime) {
        float age = age(partialTick, gameTime);
        float in = Math.min(1.0F, age / 6.0F);
        float out = Math.max(0.0F, endTick - gameTime - partialTick);
        return in * Math.min(1.0F, out / 12.0F);
    }

    public String key() {
        return key(casterId, shape);
    }

    /**
     * For caster 42 the key is "42:" followed by the shape's enum name, so each caster holds at
     * most one state per shape.
     */
    public static String key(int casterId, SandShape shape) {
        return casterId + ":" + shape.name();
    }
}

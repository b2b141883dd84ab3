package com.welbevo.shukakureborn.util;

import com.welbevo.shukakureborn.client.ClientVfxRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Each call runs only on the physical client and does nothing on a dedicated server. The nested
 * supplier keeps ClientVfxRuntime unreferenced until then.
 */
public final class ClientVfx {
    private ClientVfx() {}

    /** Play by EffectRegistry id (e.g. "shukakureborn:rasengan1") */
    public static void playOnEntity(String effectId, Entity entity) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientVfxRuntime.playOnEntity(effectId, entity)
        );
    }

    /** Smoothly move a tracked effect so its offset-to-world equals the given world position. */
    public static void updateOffsetToWorldPos(Entity entity, Vec3 worldPos) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientVfxRuntime.updateOffsetToWorldPos(entity, worldPos)
        );
    }

    /** Ease-out fade/cancel for a tracked effect on this entity. */
    public static void clearSmooth(Entity entity) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientVfxRuntime.clearSmooth(entity)
        );
    }

    /** Immediate cleanup/detach of tracked effect for this entity. */
    public static void clearNow(Entity entity) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientVfxRuntime.clearNow(entity)
        );
    }
}

/*
 * Tracks the client's active sand effects in a map keyed by caster and shape. start records a
 * state stamped with the current game time, stop removes one, and tick prunes states that have
 * expired or whose caster is gone. Starting the same caster and shape again replaces the earlier
 * state.
 */
package com.welbevo.shukakureborn.client.clans.sand;

import com.welbevo.shukakureborn.common.sand.SandMaterialId;
import com.welbevo.shukakureborn.common.sand.SandShape;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class SandVfxRuntime {
    public static final Map<String, SandVfxState> ACTIVE = new HashMap<>();

    private SandVfxRuntime() {
    }

    public static void start(int casterId, SandShape shape, SandMaterialId materialId, Vec3 targetPos, int durationTicks, float scale) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, start records nothing.
        if (mc.f_91073_ == null) return;

        SandVfxState state = new SandVfxState(casterId, shape, materialId, targetPos, mc.f_91073_.m_46467_(), durationTicks, scale);
        ACTIVE.put(state.key(), state);
    }

    public static void stop(int casterId, SandShape shape) {
        ACTIVE.remove(SandVfxState.key(casterId, shape));
    }

    public static void tick(Minecraft mc) {
        // With no level, no state can be valid, so everything is dropped.
        if (mc.f_91073_ == null) {
            ACTIVE.clear();
            return;
        }

        long now = mc.f_91073_.m_46467_();
        Iterator<SandVfxState> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            SandVfxState state = it.next();
            // Entries are removed through the iterator so the map is not changed mid-iteration. A
            // state survives its endTick itself and goes once the time passes it, or as soon as
            // the caster entity is not found in the level.
            if (now > state.endTick || mc.f_91073_.m_6815_(state.casterId) == null) {
                it.remove();
            }
        }
    }
}

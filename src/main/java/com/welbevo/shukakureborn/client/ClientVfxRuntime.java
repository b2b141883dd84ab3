/*
 * Attaches Photon effects to entities on the client and keeps at most one tracked EntityEffect per
 * entity id in EFFECTS. playOnEntity clears the old effect, starts a new one and stores it;
 * updateOffsetToWorldPos re-aims the stored effect; clearSmooth and clearNow tear effects down,
 * and clearNow also empties and removes matching lists in EntityEffect.CACHE. Every public method
 * returns early for a null entity or when f_46443_ of the entity's m_9236_() is false, and does
 * its work through runOnClient.
 */
package com.welbevo.shukakureborn.client;

import com.lowdragmc.photon.client.fx.EntityEffect;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ClientVfxRuntime {
    private ClientVfxRuntime() {}

    // Track active effects per entity id
    private static final Map<Integer, EntityEffect> EFFECTS = new HashMap<>();

    // Start/attach a smooth effect to an entity
    public static void playOnEntity(String effectId, Entity entity) {
        if (entity == null || !entity.m_9236_().f_46443_) return;
        runOnClient(() -> {
            clearSmooth(entity);
            FX fx = FXHelper.getFX(new ResourceLocation(effectId));
            // An unknown effect id leaves the entity with no tracked effect, since the earlier one
            // was already cleared.
            if (fx == null) return;
            EntityEffect effect = new EntityEffect(fx, entity.m_9236_(), entity, EntityEffect.AutoRotate.LOOK);
            effect.setAllowMulti(false);
            effect.start();
            EFFECTS.put(entity.m_19879_(), effect);
        });
    }

    // Update a persistent offset so the smooth effect follows a moving world point
    public static void updateOffsetToWorldPos(Entity entity, Vec3 worldPos) {
        if (entity == null || !entity.m_9236_().f_46443_) return;
        runOnClient(() -> {
            EntityEffect effect = EFFECTS.get(entity.m_19879_());
            if (effect == null) return;
            Vec3 base = entity.m_20182_();
            // The offset is the target minus the entity's m_20182_() at the time the task runs: an
            // entity at (10, 64, 5) with target (12, 65, 5) gives (2, 1, 0).
            effect.setOffset(new Vector3f(
                    (float) (worldPos.f_82479_ - base.f_82479_),
                    (float) (worldPos.f_82480_ - base.f_82480_),
                    (float) (worldPos.f_82481_ - base.f_82481_)
            ));
        });
    }

    // Stop smooth effect for a specific entity
    public static void clearSmooth(Entity entity) {
        if (entity == null || !entity.m_9236_().f_46443_) return;
        runOnClient(() -> {
            EntityEffect mine = EFFECTS.remove(entity.m_19879_());
            // Destroys with false, unlike clearNow's true, and leaves the CACHE lists in place.
            if (mine != null && mine.getRuntime() != null) mine.getRuntime().destroy(false);
            // Fallback: also clear any cached effects that somehow mention this entity
            var byRef = EntityEffect.CACHE.get(entity);
            if (byRef != null) {
                for (EntityEffect e : byRef) {
                    if (e.getRuntime() != null) e.getRuntime().destroy(false);
                }
            }
            // Walks a copy of the entries and matches by id, reaching lists stored under a
            // different Entity object with the same id.
            for (var en : new java.util.ArrayList<>(EntityEffect.CACHE.entrySet())) {
                var key = en.getKey();
                if (key == null || key.m_19879_() != entity.m_19879_()) continue;
                var list = en.getValue();
                if (list != null) {
                    for (EntityEffect e : list) {
                        if (e.getRuntime() != null) e.getRuntime().destroy(false);
                    }
                }
            }
        });
    }

    // Stop all effects immediately (including system-managed ones)
    public static void clearNow(Entity entity) {
        if (entity == null || !entity.m_9236_().f_46443_) return;
        runOnClient(() -> {
            EntityEffect mine = EFFECTS.remove(entity.m_19879_());
            if (mine != null && mine.getRuntime() != null) mine.getRuntime().destroy(true);
            List<EntityEffect> byRef = EntityEffect.CACHE.remove(entity);
            if (byRef != null) {
                for (EntityEffect e : byRef) {
                    if (e.getRuntime() != null) e.getRuntime().destroy(true);
                }
                byRef.clear();
            }
            // Also scan cache for any list stored under an equal-but-not-identical key
            Entity toRemove = null;
            // Only the first key whose id matches is drained and removed; the exact entity's own
            // entry was already taken out above.
            for (var en : new java.util.ArrayList<>(EntityEffect.CACHE.entrySet())) {
                var key = en.getKey();
                if (key != null && key.m_19879_() == entity.m_19879_()) {
                    List<EntityEffect> list = en.getValue();
                    if (list != null) {
                        for (EntityEffect e : list) {
                            if (e.getRuntime() != null) e.getRuntime().destroy(true);
                        }
                        list.clear();
                    }
                    toRemove = key;
                    break;
                }
            }
            if (toRemove != null) EntityEffect.CACHE.remove(toRemove);
        });
    }

    /**
     * Runs the task inline when m_18695_() holds, otherwise hands it to mc.execute for later.
     */
    private static void runOnClient(Runnable task) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_18695_()) task.run(); else mc.execute(task);
    }
}

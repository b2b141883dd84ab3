/*
 * Plays a ClientVfx effect on an entity and keeps it anchored to the centre of the entity's
 * bounding box for a set number of game ticks. start plays at once when the client world already
 * knows the entity; otherwise it parks the request in PENDING. Each client tick first retries
 * pending requests, then refreshes or ends the entries in ACTIVE. Both maps are keyed by entity
 * id, so a new request for the same id replaces the older entry.
 */
package com.welbevo.shukakureborn.client.handlers;

import com.welbevo.shukakureborn.util.ClientVfx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "shukakureborn")
public class FireVfxClientRuntime {
    /**
     * until is an absolute world game time: the time when playback began plus the duration in
     * ticks.
     */
    private static class Active { String key; long until; Active(String k, long u){key=k;until=u;} }
    /**
     * retries counts the client ticks still left to wait for the entity to appear before the
     * request is dropped.
     */
    private static class Pending { String key; int duration; int retries; Pending(String k,int d,int r){key=k;duration=d;retries=r;} }

    private static final Map<Integer, Active> ACTIVE = new HashMap<>();
    private static final Map<Integer, Pending> PENDING = new HashMap<>();

    public static void start(int entityId, String effectKey, int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        // With no client world the request is discarded, not queued.
        if (mc.f_91073_ == null) return;

        Entity e = mc.f_91073_.m_6815_(entityId);
        if (e != null) {
            playNow(e, effectKey, durationTicks);
        } else {
            // 40 retries, one used per client tick, give the entity about two seconds at 20 ticks
            // per second to reach the client.
            PENDING.put(entityId, new Pending(effectKey, durationTicks, 40));
        }
    }

    private static void playNow(Entity ent, String key, int duration) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        // clearSmooth runs here before playback and again when the entry expires, so every
        // playback starts and ends from a cleared state.
        ClientVfx.clearSmooth(ent);
        ClientVfx.playOnEntity(key, ent);
        // The anchor is recomputed from the current bounding box each active tick, so the effect
        // follows the entity as it moves.
        var c = ent.m_20191_().m_82399_();
        ClientVfx.updateOffsetToWorldPos(ent, c);
        // Example: started at game time 1000 with a duration of 60, the entry lasts until 1060.
        ACTIVE.put(ent.m_19879_(), new Active(key, now + duration));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();

        if (!PENDING.isEmpty()) {
            var it = PENDING.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                int id = en.getKey();
                Pending p = en.getValue();
                Entity ent = mc.f_91073_.m_6815_(id);
                if (ent != null) {
                    playNow(ent, p.key, p.duration);
                    it.remove();
                } else if (--p.retries <= 0) {
                    it.remove();
                }
            }
        }


        if (!ACTIVE.isEmpty()) {
            var it = ACTIVE.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                int id = en.getKey();
                Active a = en.getValue();
                Entity ent = mc.f_91073_.m_6815_(id);
                // An entity the client world no longer knows is dropped without a call to
                // clearSmooth.
                if (ent == null) { it.remove(); continue; }
                // With until 1060, ticks at times 1000 to 1059 re-anchor the effect and the first
                // tick at 1060 or later clears it. A duration of 0 or less ends it on the first
                // tick.
                if (now < a.until) {
                    var c = ent.m_20191_().m_82399_();
                    ClientVfx.updateOffsetToWorldPos(ent, c);
                } else {
                    ClientVfx.clearSmooth(ent);
                    it.remove();
                }
            }
        }
    }
}

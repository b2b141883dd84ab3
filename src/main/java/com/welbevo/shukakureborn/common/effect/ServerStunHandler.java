/*
 * Keeps server-side stuns in a static map keyed by entity UUID and enforces them at the end of
 * each server tick. stun() stores the entity's position and duration, or raises a running stun to
 * the longer duration. It also applies level-255 slowness for five extra ticks and stops motion
 * and mob pathing at once. Each tick every entry zeroes motion, teleports the entity back to its
 * locked spot and stops navigation, then counts down. An entry is dropped at zero, when its entity
 * is missing or dead, or on release().
 */
package com.welbevo.shukakureborn.common.effect;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerStunHandler {
    private static final Map<UUID, StunState> STUNNED = new ConcurrentHashMap<>();

    private ServerStunHandler() {}

    public static void stun(LivingEntity target, int durationTicks) {
        // Client-side entities are ignored, and zero or negative durations do nothing.
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        if (durationTicks <= 0) return;

        UUID id = target.m_20148_();
        StunState existing = STUNNED.get(id);
        if (existing == null) {
            STUNNED.put(id, new StunState(level, id, target.m_20182_(), durationTicks));
        } else {
            // A repeat stun keeps its original lock position, and a shorter new duration never
            // cuts the remaining time.
            existing.ticksLeft = Math.max(existing.ticksLeft, durationTicks);
        }

        // Maximum-level slowness for the stun duration
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks + 5, 255, false, false));

        // Immediate stop
        target.m_20256_(Vec3.f_82478_);
        // Clearing the impulse flag and stopping navigation stop any movement already queued for
        // this tick.
        target.f_19812_ = false;
        if (target instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
    }

    public static void release(LivingEntity target) {
        STUNNED.remove(target.m_20148_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (STUNNED.isEmpty()) return;

        // Walks a copy of the values, so removals inside the loop touch only the live map.
        for (StunState state : List.copyOf(STUNNED.values())) {
            // Looks the UUID up only in the level stored at stun time. An entity that has moved to
            // another level is not found there, so its entry is dropped.
            Entity entity = state.level.m_8791_(state.targetId);
            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                STUNNED.remove(state.targetId);
                continue;
            }

            target.m_20256_(Vec3.f_82478_);
            target.f_19812_ = false;
            // Teleporting back to lockPos undoes any displacement that zeroing velocity alone
            // would not.
            target.m_6021_(state.lockPos.f_82479_, state.lockPos.f_82480_, state.lockPos.f_82481_);

            if (target instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }

            // Trace: a 40-tick stun is enforced on 40 server ticks and then removed, while its
            // slowness lasts 45.
            state.ticksLeft--;
            if (state.ticksLeft <= 0) {
                STUNNED.remove(state.targetId);
            }
        }
    }

    /**
     * Per-target stun record. level and targetId identify the entity, lockPos is set once when the
     * stun starts, and ticksLeft is counted down by the tick handler.
     */
    private static final class StunState {
        final ServerLevel level;
        final UUID         targetId;
        Vec3               lockPos;
        int                ticksLeft;

        StunState(ServerLevel level, UUID targetId, Vec3 lockPos, int ticksLeft) {
            this.level     = level;
            this.targetId  = targetId;
            this.lockPos   = lockPos;
            this.ticksLeft = ticksLeft;
        }
    }
}

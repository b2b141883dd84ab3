/*
 * Schedules an insect swarm against a target chosen at cast time and launches it after a
 * server-tick delay. apply pays chakra, picks a target (refunding if none), marks the caster in
 * activeCasters and queues a PendingCast. onServerTick counts each queue entry down and hands
 * finished ones to spawnDelayedSwarm. The two static collections are shared across all players:
 * activeCasters blocks recasting from apply until either a failed spawn or onSwarmFinished clears
 * it. The cooldown is started only from onSwarmFinished.
 */
package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.clans.aburame.entity.KikaiSwarmEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.utils.math.Vec3f;

/**
 * Bousui no Jin — Aburame insect swarm.
 *
 * After a short delay a kikai swarm is sent at the entity the caster is
 * looking at, or else at the nearest living entity in range.
 *
 * Cost: 50 chakra. The cooldown starts once the swarm has ended.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BousuiNoJin implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "bosui_no_jin");

    private static final int  BASE_COST            = 50;
    /**
     * Read by both cooldownTicks() and onSwarmFinished, so the value reported to the skill system
     * and the one actually started stay the same.
     */
    private static final int  COOLDOWN_AFTER       = 0;
    private static final double LOOK_AIM_DOT       = 0.97;
    private static final double MAX_RANGE          = 35.0;
    /**
     * Caster UUIDs with a swarm queued or out; added in apply and removed only by the failure
     * paths of spawnDelayedSwarm or by onSwarmFinished.
     */
    private static final Set<UUID> activeCasters = ConcurrentHashMap.newKeySet();
    /**
     * At most one queued cast per caster UUID; the record holds the level to resolve entities in
     * later.
     */
    private static final Map<UUID, PendingCast> pendingCasts = new ConcurrentHashMap<>();

    @Override public ResourceLocation id()    { return ID; }
    @Override public int baseCost()           { return BASE_COST; }
    @Override public int cooldownTicks()      { return COOLDOWN_AFTER; }
    @Override public boolean isCopyable()     { return false; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        boolean isAburame = p.getCapability(NinjaDataProvider.CAPABILITY)
                .map(d -> d.getClan() == Clan.ABURAME).orElse(false);
        if (!isAburame)                    return false;
        // Refuses while a swarm from an earlier cast is still queued or out.
        if (activeCasters.contains(p.m_20148_())) return false;
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        return stats != null
                && stats.getChakra() >= Chakra.costAfterIntellect(stats, BASE_COST);
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Burn chakra up-front but defer cooldown until the swarm has ended
        if (!SkillEconomy.tryPay(p, BASE_COST)) return;

        // Only the target's UUID is kept, so it is resolved again after the delay and may have
        // died or left by then.
        LivingEntity target = findTarget(p);
        if (target == null) {
            // No target — refund
            p.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
                IPlayerStats s = (IPlayerStats) cap;
                // Adds back what tryPay took (the Intellect-discounted cost), capped at max chakra.
                s.setChakra(Math.min(s.getChakra() + Chakra.costAfterIntellect(s, BASE_COST), s.getMaxChakra()));
                s.markDirty();
            });
            return;
        }

        // activeCasters is filled before queueing so canCast already refuses during the delay.
        activeCasters.add(p.m_20148_());
        playHandVfx(p);
        pendingCasts.put(p.m_20148_(), new PendingCast(p.m_284548_(), target.m_20148_(), swarmSpawnDelayTicks()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick on the END phase; the empty check skips iteration when nothing
        // is queued.
        if (event.phase != TickEvent.Phase.END || pendingCasts.isEmpty()) return;

        for (Map.Entry<UUID, PendingCast> entry : pendingCasts.entrySet()) {
            UUID casterId = entry.getKey();
            PendingCast pending = entry.getValue();
            // PendingCast is an immutable record, so the countdown swaps in a new record; starting
            // at 20, the swarm spawns on the 20th END tick after apply.
            int remaining = pending.ticksRemaining() - 1;
            if (remaining > 0) {
                // Replaces only if the key still maps to this exact record, leaving an entry
                // changed since iteration began alone.
                pendingCasts.replace(casterId, pending, new PendingCast(pending.level(), pending.targetId(), remaining));
                continue;
            }

            // Conditional removal means each queued entry can spawn at most one swarm.
            if (pendingCasts.remove(casterId, pending)) {
                spawnDelayedSwarm(casterId, pending);
            }
        }
    }

    private static void spawnDelayedSwarm(UUID casterId, PendingCast pending) {
        Entity casterEntity = pending.level().m_8791_(casterId);
        Entity targetEntity = pending.level().m_8791_(pending.targetId());
        // Both failure paths clear activeCasters so the player can cast again; the chakra paid in
        // apply is not refunded here.
        if (!(casterEntity instanceof ServerPlayer caster) || !caster.m_6084_()) {
            activeCasters.remove(casterId);
            return;
        }
        if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
            activeCasters.remove(casterId);
            return;
        }
        // On success the caster stays in activeCasters until onSwarmFinished is called.
        KikaiSwarmEntity swarm = new KikaiSwarmEntity(pending.level(), caster, target);
        pending.level().m_7967_(swarm);
    }

    /**
     * Sends the hand bone-VFX for both hands to players near the caster.
     */
    private static void playHandVfx(ServerPlayer player) {
        NetworkHandler.sendNearby(player,
                new S2CStartBoneVfx(player.m_19879_(), "aburame/aburame_hands", "Hand_L", handVfxTicks(), handVfxScale(), leftHandVfxOffset()));
        NetworkHandler.sendNearby(player,
                new S2CStartBoneVfx(player.m_19879_(), "aburame/aburame_hands", "Hand_R", handVfxTicks(), handVfxScale(), rightHandVfxOffset()));
    }

    /**
     * The hand effect lasts 80 ticks, outlasting the 20-tick spawn delay.
     */
    private static int handVfxTicks() { return 80; }
    private static int swarmSpawnDelayTicks() { return 20; }
    private static float handVfxScale() { return 4.0F; }
    private static Vec3f leftHandVfxOffset() { return new Vec3f(0.0F, 0.4F, 0.0F); }
    private static Vec3f rightHandVfxOffset() { return new Vec3f(0.0F, 0.4F, 0.0F); }

    // ── Called once the swarm has ended ───────────────────────────────────────

    public static void onSwarmFinished(ServerPlayer player) {
        // Releases the recast lock first, then starts the cooldown on the server data and tells
        // the client with the same COOLDOWN_AFTER value.
        activeCasters.remove(player.m_20148_());
        SkillData data = SkillCapability.getOrNull(player);
        if (data != null) {
            data.startCd(ID, COOLDOWN_AFTER);
            NetworkHandler.send(player, new StartSkillCooldownS2C(ID, COOLDOWN_AFTER));
        }
    }

    // ── Target finder ─────────────────────────────────────────────────────────

    private static LivingEntity findTarget(ServerPlayer p) {
        // Two passes: prefer an entity close to the look direction, else fall back to the nearest.
        Vec3 eye  = p.m_146892_();
        Vec3 look = p.m_20154_();

        // Gathers living entities in the caster's box grown by MAX_RANGE, excluding the caster and
        // any failing m_6084_.
        List<LivingEntity> candidates = p.m_9236_().m_6443_(
                LivingEntity.class,
                p.m_20191_().m_82400_(MAX_RANGE),
                e -> e != p && e.m_6084_());

        LivingEntity looked = null;
        // Starting at LOOK_AIM_DOT means only values above 0.97 qualify and the highest wins; with
        // candidates at 0.98 and 0.99 the 0.99 one is chosen.
        double bestDot = LOOK_AIM_DOT;
        for (LivingEntity e : candidates) {
            // The grown box reaches past MAX_RANGE at its corners, so each candidate's m_20270_
            // value is checked against the range.
            if (p.m_20270_(e) > MAX_RANGE) continue;
            double dot = e.m_146892_().m_82546_(eye).m_82541_().m_82526_(look);
            if (dot > bestDot) { bestDot = dot; looked = e; }
        }
        if (looked != null) return looked;

        // Picks the smallest m_20270_ value; an empty list yields null, which makes apply refund.
        return candidates.stream()
                .filter(e -> p.m_20270_(e) <= MAX_RANGE)
                .min(Comparator.comparingDouble(p::m_20270_))
                .orElse(null);
    }

    private record PendingCast(ServerLevel level, UUID targetId, int ticksRemaining) {}
}

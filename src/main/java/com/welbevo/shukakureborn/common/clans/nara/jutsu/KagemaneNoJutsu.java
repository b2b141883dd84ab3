/*
 * Runs the shadow-binding skill on the server: casting opens a Session keyed by the caster's UUID
 * in ACTIVE, and onServerTick then advances every session each tick, first searching for the
 * nearest eligible living entity and, once one is captured, replaying the caster's horizontal
 * movement onto it one tick late. Captured entities are listed in CONTROLLED, which onLivingAttack
 * uses to cancel their attacks. Player targets break free through onResistKey by matching keys
 * sent as challenges, while mobs build up a stat-based resistance once per second. Every exit goes
 * through release, which frees the target, unlocks a player target and can start the cooldown.
 */
package com.welbevo.shukakureborn.common.clans.nara.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.clans.nara.NaraFatigueData;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CKagemaneResistState;
import com.welbevo.shukakureborn.common.network.S2CKagemaneVfx;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Kagemane no Jutsu — Shadow Possession.
 *
 * The caster's own movement drives the captured entity: each server tick the caster's
 * position delta is queued and replayed on the target one tick later.
 * Server-side collision via safeMoveY prevents clipping.
 *
 * PLAYERS: shown a random resist key plus progress; each correct press counts toward
 *   breaking free, a wrong press resets progress.
 * MOBS: roll a power-based resistance check every second.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KagemaneNoJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "kagemane");

    private static final int    CHAKRA_COST          = 50;
    /**
     * Taken every 20 ticks by drainSustain; a caster holding less than this loses the session.
     */
    private static final int    SUSTAIN_PER_SEC      = 10;
    private static final int    COOLDOWN_TICKS       = 100;
    /**
     * Counted from the cast, so time spent searching uses up the same budget as time spent
     * holding.
     */
    private static final int    MAX_DURATION_TICKS   = 1200; // 60s total lifetime
    /**
     * Scaled by the fatigue range multiplier; a held target is only dropped beyond this plus 3
     * blocks.
     */
    private static final double BASE_RANGE           = 20.0;
    private static final int    CHALLENGE_INTERVAL   = 25;   // ticks between resist key checks

    // GLFW key codes: W=87, A=65, S=83, D=68, Q=81, E=69, R=82, F=70
    private static final int[] RESIST_KEYS = { 87, 65, 83, 68, 81, 69, 82, 70 };
    /**
     * Shared by all sessions to pick challenge keys.
     */
    private static final Random RANDOM = new Random();

    /**
     * One session per caster UUID; an entry means the caster is either searching (no targetId) or
     * holding a target.
     */
    private static final Map<UUID, Session> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Entities held by at least one session; release removes an entry only when no remaining
     * session targets the same UUID.
     */
    public static final Set<UUID>           CONTROLLED = ConcurrentHashMap.newKeySet();

    // ── ISkill ──

    @Override public ResourceLocation id()        { return ID; }
    @Override public int baseCost()               { return CHAKRA_COST; }
    @Override public int cooldownTicks()          { return COOLDOWN_TICKS; }
    @Override public boolean isCopyable()         { return false; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        // An active caster can always cast again, because apply treats that second cast as a
        // cancel and charges nothing.
        if (ACTIVE.containsKey(p.m_20148_())) return true;
        if (NaraTechniqueState.hasOtherActive(p.m_20148_(), ID)) return false;
        boolean isNara = p.getCapability(NinjaDataProvider.CAPABILITY)
            .map(d -> d.getClan() == Clan.NARA).orElse(false);
        if (!isNara) return false;
        if (p.m_20075_().m_60795_()) return false;
        // Fatigue tier 5 or above blocks new casts entirely.
        if (NaraFatigueData.getTier(p.m_20148_()) >= 5) return false;
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Compares against the fatigue-adjusted cost, the same amount apply later tries to pay.
        return stats != null && stats.getChakra() >= actualCost(p.m_20148_());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // A second cast while active ends the session and starts the cooldown.
        if (ACTIVE.containsKey(p.m_20148_())) {
            release(p.m_20148_(), true);
            return;
        }
        if (!SkillEconomy.tryPay(p, actualCost(p.m_20148_()))) return;
        // Fatigue is recorded only after payment succeeds, so a failed payment leaves fatigue
        // unchanged.
        NaraFatigueData.recordUse(p.m_20148_());
        // A new session starts with no target; getCaster later resolves the caster through this
        // level's server.
        ACTIVE.put(p.m_20148_(), new Session(p.m_284548_(), p.m_20148_()));
        // The byte is a phase marker: 0 is sent here at cast, 1 at capture and 2 at release.
        NetworkHandler.sendNearby(p, new S2CKagemaneVfx(p.m_19879_(), -1, (byte) 0,
                NaraFatigueData.speedMultiplier(p.m_20148_()), NaraFatigueData.getTier(p.m_20148_())));
        p.m_284548_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
            SoundEvents.f_12432_, SoundSource.PLAYERS, 0.8f, 0.38f);
    }

    // ── Server tick ──

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each session advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;

        // Iterates a copy because release removes entries from ACTIVE during the loop.
        for (Session s : List.copyOf(ACTIVE.values())) {
            ServerPlayer caster = s.getCaster();
            // A missing or dead caster ends the session with no cooldown.
            if (caster == null || !caster.m_6084_()) { release(s.casterId, false); continue; }

            s.ticks++;
            if (s.ticks > MAX_DURATION_TICKS) { release(s.casterId, true); continue; }

            // Drains at ticks 20, 40 and so on; a full 1200-tick session costs 60 drains, 600
            // chakra, on top of the cast cost.
            if (s.ticks % 20 == 0) {
                if (!drainSustain(caster)) { release(s.casterId, true); continue; }
            }

            if (s.targetId == null) tickSearching(caster, s);
            else                   tickConnected(caster, s);
        }
    }

    // ── Searching state — nearest non-allied entity within range ──

    private static void tickSearching(ServerPlayer caster, Session s) {
        double range = effectiveRange(s.casterId);

        // Candidates come from a box grown by the range on every side, minus the caster, dead
        // entities and teammates.
        LivingEntity target = caster.m_284548_()
            .m_6443_(LivingEntity.class,
                caster.m_20191_().m_82400_(range),
                e -> e != caster && e.m_6084_() && !isAlly(caster, e))
            .stream()
            .filter(e -> {
                // Horizontal range plus vertical reach
                if (horizontalDist(caster, e) > range) return false;
                // Together with the horizontal check this keeps a cylinder: within range
                // horizontally and 6 blocks vertically.
                return isGroundReachable(caster, e);
            })
            .min(Comparator.comparingDouble(e -> e.m_20280_(caster)))
            .orElse(null);

        // Nothing found: the session stays searching and retries next tick while still paying
        // sustain.
        if (target == null) return;

        s.targetId = target.m_20148_();
        // Seed delta tracking with current positions — delta starts at zero
        s.lastCasterPos = caster.m_20182_();
        s.lastTargetPos = target.m_20182_();
        s.targetIsPlayer = target instanceof ServerPlayer;
        // Fixed once at capture; stat changes later do not alter it.
        s.pressesNeeded = computePressesNeeded(caster, target);
        CONTROLLED.add(target.m_20148_());

        NetworkHandler.sendNearby(caster, new S2CKagemaneVfx(caster.m_19879_(), target.m_19879_(), (byte) 1));
        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
            SoundEvents.f_12230_, SoundSource.PLAYERS, 1.0f, 0.28f);

        // Only player targets get the movement lock and a challenge; mobs are instead suppressed
        // every connected tick.
        if (s.targetIsPlayer && target instanceof ServerPlayer targetPlayer) {
            NetworkHandler.send(targetPlayer, new S2CToggleMovementLock(true));
            sendNewChallenge(caster, s, target);
        }
    }

    // ── Connected state — caster IS the shadow, drive the target ──

    private static void tickConnected(ServerPlayer caster, Session s) {
        ServerLevel level = caster.m_284548_();
        LivingEntity target = findByUUID(level, s.targetId);
        // A target that vanished or died ends the session with cooldown.
        if (target == null || !target.m_6084_()) { release(s.casterId, true); return; }

        // Target drifted out of range
        if (horizontalDist(caster, target) > effectiveRange(s.casterId) + 3.0) {
            // With a base range of 20, a target 23.5 blocks away horizontally is released.
            release(s.casterId, true);
            return;
        }

        if (s.targetIsPlayer) {
            // Counts down each tick; at zero sendNewChallenge picks a new key and resets it to 25,
            // without clearing the progress so far.
            s.challengeCooldown--;
            if (s.challengeCooldown <= 0) {
                sendNewChallenge(caster, s, target);
            }
        } else {
            // Mobs roll to break free once per second
            if (s.ticks % 20 == 0 && rollMobResistance(caster, target, s)) {
                release(s.casterId, true);
                caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, false));
                return;
            }
            // Suppress the mob's pathing and targeting
            if (target instanceof Mob mob) {
                // Applied every connected tick, so the mob's navigation gets m_26573_ and its
                // target is cleared again each tick.
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
            }
        }

        // ── Shadow follows caster every tick ─────────────────────────────────────
        // The caster IS the projector; every real-world movement is replayed 1:1 on the target, one tick behind.
        Vec3 delta = caster.m_20182_().m_82546_(s.lastCasterPos);
        // Updated right away so the next delta covers exactly one tick of caster movement.
        s.lastCasterPos = caster.m_20182_();

        s.movementHistory.add(delta);
        // The first connected tick only queues; from the second on, one entry is queued and the
        // oldest replayed, so the queue holds one delta and the target trails by one tick.
        if (s.movementHistory.size() >= 2) {
            applyMovement(target, s.movementHistory.poll());
        }
        s.lastTargetPos = target.m_20182_();

        // Periodic sound
        if (s.ticks % 40 == 0) {
            // Every 40 ticks, at low volume.
            level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_144088_, SoundSource.PLAYERS, 0.25f, 0.5f);
        }
    }

    // ── Challenge (player) ──

    private static void sendNewChallenge(ServerPlayer caster, Session s, LivingEntity target) {
        // Any key may come up, including the one just used.
        s.challengeKey = RESIST_KEYS[RANDOM.nextInt(RESIST_KEYS.length)];
        s.challengeCooldown = CHALLENGE_INTERVAL;
        // Sent to nearby players with current and required presses so clients can show progress.
        NetworkHandler.sendNearby(caster, new S2CKagemaneResistState(
            target.m_19879_(), s.challengeKey, s.pressesAccum, s.pressesNeeded));
    }

    /**
     * Called with a controlled player's key press; finds the session holding that player.
     */
    public static void onResistKey(ServerPlayer controlled, int keyCode) {
        for (Session s : ACTIVE.values()) {
            if (!controlled.m_20148_().equals(s.targetId)) continue;
            if (!s.targetIsPlayer) return;

            ServerPlayer caster = s.getCaster();
            LivingEntity target = caster != null ? findByUUID(caster.m_284548_(), s.targetId) : null;

            if (keyCode == s.challengeKey) {
                // Example: with 4 needed, three correct presses then a wrong one drops progress
                // back to 0.
                s.pressesAccum++;
                if (s.pressesAccum >= s.pressesNeeded) {
                    // Breaking free starts the caster's cooldown and gives the caster the same
                    // 200-tick effect as a mob break.
                    release(s.casterId, true);
                    if (caster != null)
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, false));
                    return;
                }
                // Correct but not broken — fire new challenge immediately
                s.challengeCooldown = 0;
            } else {
                // Wrong key — reset progress and fire a new challenge
                s.pressesAccum = 0;
                s.challengeCooldown = 0;
                // The failure sound plays only for the controlled player.
                controlled.m_6330_(SoundEvents.f_12209_.get(), SoundSource.PLAYERS, 0.5f, 0.5f);
            }
            if (caster != null && target != null)
                sendNewChallenge(caster, s, target);
            // Stops at the first matching session, so one press advances only one caster's hold.
            break;
        }
    }

    // ── Release ──

    private static void release(UUID casterId, boolean startCooldown) {
        // Removing first makes a repeat call for the same caster return early and keeps this
        // session out of the check below.
        Session s = ACTIVE.remove(casterId);
        if (s == null) return;

        ServerPlayer caster = s.getCaster();

        // Control is lifted only when no other session still targets the same entity.
        if (s.targetId != null && ACTIVE.values().stream().noneMatch(o -> s.targetId.equals(o.targetId))) {
            // This runs even when the caster is offline, so the target's attacks stop being
            // cancelled. While another session still holds the target, it stays controlled and
            // locked.
            CONTROLLED.remove(s.targetId);
            if (caster != null) {
                LivingEntity target = findByUUID(caster.m_284548_(), s.targetId);
                if (target != null) {
                    NetworkHandler.sendNearby(caster, new S2CKagemaneResistState(target.m_19879_(), -1, 0, 0));
                    if (target instanceof ServerPlayer lp)
                        NetworkHandler.send(lp, new S2CToggleMovementLock(false));
                }
            } else if (s.targetIsPlayer) {
                // With the caster gone, the target player is looked up through the session's level
                // so the lock can still be lifted.
                ServerPlayer tp = s.level.m_7654_().m_6846_().m_11259_(s.targetId);
                if (tp != null)
                    NetworkHandler.send(tp, new S2CToggleMovementLock(false));
            }
        }

        // Everything below needs the caster online.
        if (caster == null) return;

        NetworkHandler.sendNearby(caster, new S2CKagemaneVfx(caster.m_19879_(), -1, (byte) 2));

        // Offline or dead casters never reach this; other exits choose per call.
        if (startCooldown) {
            SkillData d = SkillCapability.getOrNull(caster);
            if (d != null) {
                d.startCd(ID, COOLDOWN_TICKS);
                NetworkHandler.send(caster, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
            }
        }

        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
            SoundEvents.f_12231_, SoundSource.PLAYERS, 0.6f, 0.55f);
    }

    // ── Events ──

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Cancels any attack whose source entity (from m_7639_) is a controlled living entity,
        // whichever session holds it.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker
                && CONTROLLED.contains(attacker.m_20148_()))
            event.setCanceled(true);
    }

    public static boolean isControlled(UUID uuid)  { return CONTROLLED.contains(uuid); }
    public static boolean isActiveCaster(UUID uuid) { return ACTIVE.containsKey(uuid); }

    // ── Helpers ──

    private static int actualCost(UUID uid) {
        // Example: a cost multiplier of 1.5 gives 75 chakra.
        return Math.round(CHAKRA_COST * NaraFatigueData.costMultiplier(uid));
    }

    /**
     * Example: a range multiplier of 0.75 gives 15 blocks.
     */
    private static double effectiveRange(UUID uid) {
        return BASE_RANGE * NaraFatigueData.rangeMultiplier(uid);
    }

    private static boolean drainSustain(ServerPlayer p) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // No partial drain: below 10 chakra nothing is taken and the caller releases.
        if (stats == null || stats.getChakra() < SUSTAIN_PER_SEC) return false;
        stats.setChakra(stats.getChakra() - SUSTAIN_PER_SEC);
        stats.markDirty();
        return true;
    }

    private static boolean isAlly(ServerPlayer caster, LivingEntity e) {
        // A caster with no team treats every entity as a possible target.
        return caster.m_5647_() != null && caster.m_5647_().m_83536_(e.m_5647_());
    }

    private static boolean isGroundReachable(ServerPlayer caster, LivingEntity target) {
        // Within 6 blocks vertically, either way.
        return Math.abs(caster.m_20186_() - target.m_20186_()) <= 6.0;
    }

    /**
     * Ignores height; vertical reach is checked separately.
     */
    private static double horizontalDist(Entity a, Entity b) {
        double dx = a.m_20185_() - b.m_20185_(), dz = a.m_20189_() - b.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static int computePressesNeeded(ServerPlayer caster, LivingEntity target) {
        IPlayerStats cs = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Without caster stats the default of 5 presses is used.
        if (cs == null) return 5;
        int casterPow = cs.getStrength() + cs.getEndurance();
        // Players use strength plus endurance, defaulting to 20; mobs use the m_21233_ value
        // divided by 3.5 and truncated.
        int targetPow = target instanceof ServerPlayer tp
            ? tp.getCapability(PlayerStatsProvider.CAPABILITY)
                .map(s -> s.getStrength() + s.getEndurance()).orElse(20)
            : (int)(target.m_21233_() / 3.5f);
        // Example: caster 12+8=20, target player 40, difference 20 gives 4 presses; a stronger
        // caster needs the target to press more, up to 14.
        int d = targetPow - casterPow;
        if (d >= 30) return 3;
        if (d >= 15) return 4;
        if (d >= 0)  return 5;
        if (d >= -15) return 7;
        if (d >= -30) return 10;
        return 14;
    }

    private static boolean rollMobResistance(ServerPlayer caster, LivingEntity target, Session s) {
        IPlayerStats cs = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (cs == null) return false;
        int d = (int)(target.m_21233_() / 3.5f) - (cs.getStrength() + cs.getEndurance());
        // Example: a mob value of 70 gives 20; against a caster power of 15 the difference is 5,
        // so 0.30 per roll.
        double chance = d <= -10 ? 0.00 : d <= 0 ? 0.10 : d <= 10 ? 0.30 : d <= 25 ? 0.70 : 1.00;
        // Not random: chances add up each roll, so 0.30 frees the mob on the fourth roll, 1.00 on
        // the first, and 0.00 never.
        s.resistAccum += chance;
        if (s.resistAccum >= 1.0) { s.resistAccum = 0.0; return true; }
        return false;
    }

    private static void applyMovement(LivingEntity target, Vec3 delta) {
        // A delta whose m_165925_ is below 1e-6 is skipped, so a still caster leaves the target in
        // place.
        if (delta.m_165925_() < 1e-6) return;

        // Only the x and z parts of the delta are replayed; height comes from safeMoveY.
        double nx = target.m_20185_() + delta.f_82479_;
        double nz = target.m_20189_() + delta.f_82481_;
        double ny = safeMoveY(target, delta.f_82479_, delta.f_82481_);
        // No usable height was found, so the target stays put this tick.
        if (ny == Double.MAX_VALUE) return;

        if (target instanceof ServerPlayer sp) {
            sp.m_6021_(nx, ny, nz);
        } else {
            // Non-players keep their current rotation values when repositioned.
            target.m_7678_(nx, ny, nz, target.m_146908_(), target.m_146909_());
        }
    }

    private static double safeMoveY(LivingEntity target, double dx, double dz) {
        ServerLevel level = (ServerLevel) target.m_9236_();
        double baseY = target.m_20186_();
        // Tries offsets 0, +1, -1, +2, -2, +3, -3 in that order and returns the first whose moved
        // box passes m_45756_; upward wins ties.
        for (int dy = 0; dy <= 3; dy++) {
            AABB bb = target.m_20191_().m_82386_(dx, dy, dz);
            if (level.m_45756_(target, bb)) return baseY + dy;
            if (dy > 0) {
                bb = target.m_20191_().m_82386_(dx, -dy, dz);
                if (level.m_45756_(target, bb)) return baseY - dy;
            }
        }
        // Sentinel telling applyMovement to skip the move.
        return Double.MAX_VALUE;
    }

    private static LivingEntity findByUUID(ServerLevel level, UUID id) {
        // Linear scan of the level's entities; the first match that is a LivingEntity is returned.
        for (Entity e : level.m_8583_())
            if (e.m_20148_().equals(id) && e instanceof LivingEntity le) return le;
        return null;
    }

    // ── Session ──

    private static final class Session {
        final ServerLevel level;
        final UUID casterId;
        /**
         * Null while searching; set at capture and never cleared while the session lives.
         */
        UUID    targetId;
        boolean targetIsPlayer;
        Vec3 lastCasterPos = Vec3.f_82478_;
        Vec3 lastTargetPos = Vec3.f_82478_;
        /**
         * Incremented each tick from the cast; drives sustain, mob rolls, sound timing and the
         * duration cap.
         */
        int     ticks;
        /**
         * Running total for rollMobResistance, reset to 0 after each break.
         */
        double  resistAccum;
        /**
         * Holds pending caster deltas; stays at one entry in steady state.
         */
        final Deque<Vec3> movementHistory = new ArrayDeque<>(4);

        /**
         * Key the controlled player must press; -1 until the first challenge.
         */
        int challengeKey = -1;
        /**
         * Starts at 0, so after the first challenge at capture the next one falls 25 ticks later.
         */
        int challengeCooldown = 0;
        int pressesAccum = 0;
        /**
         * Replaced at capture by computePressesNeeded.
         */
        int pressesNeeded = 5;

        Session(ServerLevel level, UUID casterId) { this.level = level; this.casterId = casterId; }

        ServerPlayer getCaster() {
            // Resolved fresh on each call, so it returns null once the caster leaves the server.
            return level.m_7654_().m_6846_().m_11259_(casterId);
        }
    }
}

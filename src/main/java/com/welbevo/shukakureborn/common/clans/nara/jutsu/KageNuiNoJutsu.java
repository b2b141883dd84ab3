/*
 * Runs a sustained pin skill in two phases, searching and then pinned, with one Session per caster
 * kept in ACTIVE and keyed by the caster's UUID. A first cast pays the cost and opens a session,
 * and a second cast ends it. The server tick handler drains chakra every 20 ticks. It searches
 * each tick until a target is found, then deals needle damage, runs a key challenge for player
 * targets (answered through onResistKey) and rolls resistance for non-player targets. Every ending
 * goes through release, which tears the session down and clears the target's pinned state only
 * when no other session still holds that target.
 */
package com.welbevo.shukakureborn.common.clans.nara.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.clans.nara.NaraFatigueData;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CKageNuiResistState;
import com.welbevo.shukakureborn.common.network.S2CKageNuiVfx;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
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
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 影縫い の術 — Nara sustained pin.
 *
 * <p>Drains Nara's chakra while active, finds the nearest non-ally LivingEntity
 * within range, deals 20 damage every second for 5 seconds, and (when target is a player)
 * plays a speed-match mini-game: keys from W/A/S/D/Q/E/R/F appear one at a time —
 * press the correct key to resist. Needed correct presses decrease when the target player
 * has more STR+END than the caster.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KageNuiNoJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "kage_nui");

    /**
     * Base price only; casting checks and pays actualCost, which scales this by the fatigue
     * multiplier.
     */
    private static final int     CHAKRA_COST      = 100;
    /**
     * Deducted once per 20 session ticks in both phases, not only while pinned.
     */
    private static final int     SUSTAIN_PER_SEC  = 5;
    private static final int     COOLDOWN_TICKS   = 400;
    /**
     * Compared with Session.ticks, which counts from the cast, so pinning must start within this
     * many ticks of casting.
     */
    private static final int     MAX_SEARCH_TICKS = 1200;  // 60s max searching before give-up
    /**
     * pinTicks runs 0..99 before release, so needles land at pinTicks 0, 20, 40, 60 and 80, which
     * gives five hits.
     */
    private static final int     MAX_PIN_TICKS    = 100;   // 5s pin duration
    private static final double  BASE_RANGE       = 15.0;
    private static final float   NEEDLE_DAMAGE_EACH  = 20.0F;
    /**
     * Decremented once per pinned tick, so without presses a new key arrives every 25 ticks.
     */
    private static final int     CHALLENGE_INTERVAL  = 25;  // ticks between new challenges (~1.25s)
    // GLFW key codes for W, A, S, D, Q, E, R, F
    private static final int[]   RESIST_KEYS         = {
            87, 65, 83, 68,
            81, 69, 82, 70,
    };

    /**
     * Shared by every session to pick challenge keys.
     */
    private static final Random RANDOM = new Random();

    /**
     * Mutable per-caster state, written by the tick handler and by onResistKey.
     */
    private static final class Session {
        final ServerLevel level;
        final UUID casterId;
        /**
         * Stays null until a target is pinned; release relies on this to skip target cleanup for
         * sessions that never pinned.
         */
        UUID   targetId;
        int    targetEntityId;
        boolean targetIsPlayer;
        boolean pinned;
        int    ticks;
        int    pinTicks;
        int    needlesDealt;
        /**
         * Running sum of per-second resistance chances for non-player targets.
         */
        double resistAccum;
        // speed-match challenge state
        int challengeKey      = -1;
        int challengeCooldown = 0;
        int pressesAccum      = 0;
        /**
         * Default only; computePressesNeeded overwrites it when the target is pinned.
         */
        int pressesNeeded     = 5;

        Session(ServerLevel level, UUID casterId) {
            this.level     = level;
            this.casterId  = casterId;
        }

        ServerPlayer getCaster() {
            // Resolves the caster by UUID on each call, and callers treat a null result as the
            // caster being gone.
            return level.m_7654_().m_6846_().m_11259_(casterId);
        }
    }

    /**
     * Keyed by caster UUID; the tick loop iterates a copy because release removes entries during
     * the loop.
     */
    private static final Map<UUID, Session> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Target UUIDs held by any session; one target can be held by several casters at once.
     */
    public  static final Set<UUID> PINNED = ConcurrentHashMap.newKeySet();

    @Override public ResourceLocation id()           { return ID; }
    @Override public int baseCost()                  { return CHAKRA_COST; }
    @Override public int cooldownTicks()             { return COOLDOWN_TICKS; }
    @Override public boolean isCopyable()            { return false; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        // An active caster passes unconditionally, so a second cast reaches apply and toggles the
        // session off without the clan, fatigue or chakra checks.
        if (ACTIVE.containsKey(p.m_20148_())) return true;
        if (NaraTechniqueState.hasOtherActive(p.m_20148_(), ID)) return false;
        boolean isNara = p.getCapability(NinjaDataProvider.CAPABILITY)
                .map(cap -> cap.getClan() == Clan.NARA).orElse(false);
        if (!isNara) return false;
        if (p.m_20075_().m_60795_()) return false;
        // Fatigue tier 5 or higher blocks new casts.
        if (NaraFatigueData.getTier(p.m_20148_()) >= 5) return false;
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Checks the same fatigue-scaled amount that apply later pays.
        return stats != null && stats.getChakra() >= actualCost(p.m_20148_());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Recasting while active ends the session with cooldown instead of starting a second one.
        if (ACTIVE.containsKey(p.m_20148_())) {
            release(p.m_20148_(), true);
            return;
        }
        // A failed payment returns before any fatigue is recorded or a session is created.
        if (!SkillEconomy.tryPay(p, actualCost(p.m_20148_()))) return;
        NaraFatigueData.recordUse(p.m_20148_());

        ACTIVE.put(p.m_20148_(), new Session(p.m_284548_(), p.m_20148_()));

        // The VFX phase byte is 0 at cast, 1 when a target is pinned and 2 on release.
        NetworkHandler.sendNearby(p, new S2CKageNuiVfx(
                p.m_19879_(), -1, (byte) 0, NaraFatigueData.speedMultiplier(p.m_20148_()), NaraFatigueData.getTier(p.m_20148_())));
        p.m_284548_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12432_, SoundSource.PLAYERS, 0.9f, 0.32f);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each session advances exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;

        for (Session s : List.copyOf(ACTIVE.values())) {
            ServerPlayer caster = s.getCaster();
            // A missing or dead caster ends the session without starting a cooldown.
            if (caster == null || !caster.m_6084_()) {
                release(s.casterId, false);
                continue;
            }

            s.ticks++;
            // On ticks 20, 40, … chakra is drained; too little chakra ends the session with
            // cooldown.
            if (s.ticks % 20 == 0 && !drainSustain(caster)) {
                release(s.casterId, true);
                continue;
            }

            if (!s.pinned) {
                // The strict comparison means searching gives up on tick 1201.
                if (s.ticks > MAX_SEARCH_TICKS) {
                    release(s.casterId, true);
                    continue;
                }
                tickSearching(caster, s);
            } else {
                // Checked before tickPinned, so tickPinned sees pinTicks 0 through 99.
                if (s.pinTicks >= MAX_PIN_TICKS) {
                    release(s.casterId, true);
                    continue;
                }
                tickPinned(caster, s);
                // Incremented after tickPinned, so the first pinned tick has pinTicks 0 and the
                // first needle lands at once.
                s.pinTicks++;
            }
        }
    }

    /**
     * Picks the closest living, non-ally entity other than the caster that lies within the
     * effective horizontal range and within 6 blocks vertically.
     */
    private static void tickSearching(ServerPlayer caster, Session s) {
        double range = effectiveRange(s.casterId);

        // The inflated box is only a coarse query; the stream filter narrows it to a cylinder of
        // radius range.
        LivingEntity target = caster.m_284548_()
                .m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(range),
                        e -> e != caster && e.m_6084_() && !isAlly(caster, e))
                .stream()
                .filter(e -> horizontalDist(caster, e) <= range
                          && Math.abs(caster.m_20186_() - e.m_20186_()) <= 6)
                .min(Comparator.comparingDouble(e -> e.m_20280_(caster)))
                .orElse(null);

        // With no candidate the session simply searches again next tick.
        if (target == null) return;

        s.targetId       = target.m_20148_();
        s.targetEntityId = target.m_19879_();
        s.targetIsPlayer = target instanceof ServerPlayer;
        // The difficulty is fixed once, at pin time, from the stats at that moment.
        s.pressesNeeded  = computePressesNeeded(caster, target);
        s.pinned         = true;
        s.pinTicks       = 0;
        s.needlesDealt   = 0;
        PINNED.add(target.m_20148_());

        // Player targets are movement-locked and get their first key right away rather than after
        // CHALLENGE_INTERVAL.
        if (s.targetIsPlayer && target instanceof ServerPlayer tp) {
            NetworkHandler.send(tp, new S2CToggleMovementLock(true));
            // fire first challenge immediately without waiting for a full cooldown tick
            sendNewChallenge(caster, s, target);
        }

        NetworkHandler.sendNearby(caster, new S2CKageNuiVfx(caster.m_19879_(), target.m_19879_(), (byte) 1));
    }

    private static void tickPinned(ServerPlayer caster, Session s) {
        ServerLevel level = caster.m_284548_();
        // The target is re-resolved every tick, so one that has left this level ends the pin.
        LivingEntity target = findByUUID(level, s.targetId);
        // A vanished or dead target ends the session without a cooldown.
        if (target == null || !target.m_6084_()) {
            release(s.casterId, false);
            return;
        }

        // Slack of 3 blocks past the search range: with a range multiplier of 1.0 the pin breaks
        // beyond 18 blocks horizontally.
        if (horizontalDist(caster, target) > effectiveRange(s.casterId) + 3.0) {
            release(s.casterId, true);
            return;
        }

        // Deal 20 damage per second; stop after 5 needles (5 seconds).
        if (s.pinTicks % 20 == 0 && s.needlesDealt < 5) {
            // Since pinTicks never exceeds 99, the limit of five needles is reached at the same
            // point as the pin timer.
            s.needlesDealt++;
            DamageSource needleSrc = level.m_269111_().m_269425_();
            target.m_6469_(needleSrc, NEEDLE_DAMAGE_EACH);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11686_, SoundSource.PLAYERS, 0.9f, 0.45f);
        }

        // Player targets resist only through key presses, and non-player targets only through the
        // accumulated roll.
        if (s.targetIsPlayer) {
            // Tick down the inter-challenge pause; send the next challenge when it fires.
            s.challengeCooldown--;
            if (s.challengeCooldown <= 0) {
                sendNewChallenge(caster, s, target);
            }
        } else {
            // Mob path: resistance accumulates once per second; when the mob breaks free the caster is slowed.
            if (s.pinTicks % 20 == 0 && rollMobResistance(caster, target, s)) {
                caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, false));
                release(s.casterId, true);
                return;
            }
            if (target instanceof Mob mob) {
                // Applied every pinned tick to Mob targets, unlike the once-per-second resistance
                // roll.
                mob.m_21573_().m_26573_();
            }
        }
    }

    /** Picks a random challenge key and sends it to nearby clients. */
    private static void sendNewChallenge(ServerPlayer caster, Session s, LivingEntity target) {
        // Any of the eight keys can be drawn, including the one just answered.
        s.challengeKey      = RESIST_KEYS[RANDOM.nextInt(RESIST_KEYS.length)];
        // Restarts the interval, so the next automatic challenge comes 25 ticks after this one.
        s.challengeCooldown = CHALLENGE_INTERVAL;
        // Sent to nearby clients with the target's entity id, so observers and the target can show
        // progress.
        NetworkHandler.sendNearby(caster, new S2CKageNuiResistState(
                target.m_19879_(), s.challengeKey, s.pressesAccum, s.pressesNeeded));
    }

    /**
     * Called on the server when the pinned player presses a resist key.
     * Correct key advances the counter; a wrong key resets it. Fires immediately with a new challenge.
     */
    public static void onResistKey(ServerPlayer pinned, int keyCode) {
        // Only the first session whose target is this player is handled, even if several casters
        // hold it.
        for (Session s : ACTIVE.values()) {
            if (!pinned.m_20148_().equals(s.targetId)) continue;
            // break rather than continue: a matching session that is not a pinned-player session
            // ends the whole lookup.
            if (!s.targetIsPlayer || !s.pinned) break;

            ServerPlayer caster = s.getCaster();
            // A new challenge is sent only when both caster and target resolve; otherwise the
            // zeroed cooldown makes the next tick send it.
            LivingEntity target = caster != null
                    ? findByUUID(caster.m_284548_(), s.targetId) : null;

            if (keyCode == s.challengeKey) {
                s.pressesAccum++;
                // With pressesNeeded 5, the fifth correct press in a row frees the target and
                // slows the caster.
                if (s.pressesAccum >= s.pressesNeeded) {
                    if (caster != null)
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, false));
                    release(s.casterId, true);
                    return;
                }
                // Immediately advance to the next key.
                s.challengeCooldown = 0;
            } else {
                // Wrong key: reset progress and send a fresh challenge.
                s.pressesAccum      = 0;
                s.challengeCooldown = 0;
                // The error sound is played to the pinned player, not broadcast.
                pinned.m_6330_(SoundEvents.f_12209_.get(), SoundSource.PLAYERS, 0.5f, 0.5f);
            }

            if (caster != null && target != null) {
                sendNewChallenge(caster, s, target);
            }
            break;
        }
    }

    /**
     * Safe to call twice, because the second remove returns null and the method exits.
     */
    private static void release(UUID casterId, boolean startCooldown) {
        Session s = ACTIVE.remove(casterId);
        if (s == null) return;

        ServerPlayer caster = s.getCaster();
        // targetId is null if the session ended while still searching. While another session still
        // pins the target, it stays pinned and locked.
        if (s.targetId != null && ACTIVE.values().stream().noneMatch(o -> s.targetId.equals(o.targetId))) {
            // The HUD is cleared with key -1 and zero counts.
            PINNED.remove(s.targetId);
            LivingEntity target = findByUUID(s.level, s.targetId);
            if (target != null) {
                // Clear challenge HUD on clients.
                if (caster != null)
                    NetworkHandler.sendNearby(caster, new S2CKageNuiResistState(target.m_19879_(), -1, 0, 0));
                if (target instanceof ServerPlayer tp)
                    NetworkHandler.send(tp, new S2CToggleMovementLock(false));
            }
        }

        // With the caster offline, the closing VFX, cooldown and sound are all skipped.
        if (caster == null) return;

        NetworkHandler.sendNearby(caster, new S2CKageNuiVfx(caster.m_19879_(), -1, (byte) 2));

        if (startCooldown) {
            // The cooldown is stored server-side and also sent so the caster's client shows it.
            SkillData data = SkillCapability.getOrNull(caster);
            if (data != null) {
                data.startCd(ID, COOLDOWN_TICKS);
                NetworkHandler.send(caster, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
            }
        }
        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_12231_, SoundSource.PLAYERS, 0.6f, 0.6f);
    }

    @SubscribeEvent
    public static void onCasterHurt(LivingHurtEvent event) {
        // Only player casters are checked; being hurt ends a session only after pinning, and
        // searching continues through damage.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        Session s = ACTIVE.get(sp.m_20148_());
        if (s == null || !s.pinned) return;
        release(sp.m_20148_(), true);
    }

    public static boolean isPinned(UUID uuid) {
        return PINNED.contains(uuid);
    }

    public static boolean isActiveCaster(UUID uuid) {
        return ACTIVE.containsKey(uuid);
    }

    private static int actualCost(UUID uid) {
        // Rounded to the nearest whole number: a multiplier of 1.25 gives a cost of 125.
        return Math.round(CHAKRA_COST * NaraFatigueData.costMultiplier(uid));
    }

    private static double effectiveRange(UUID uid) {
        // A multiplier of 0.8 gives 12 blocks, which also shrinks the break distance to 15.
        return BASE_RANGE * NaraFatigueData.rangeMultiplier(uid);
    }

    /**
     * All or nothing: with less than 5 chakra nothing is deducted and the session ends.
     */
    private static boolean drainSustain(ServerPlayer p) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null || stats.getChakra() < SUSTAIN_PER_SEC) return false;
        stats.setChakra(stats.getChakra() - SUSTAIN_PER_SEC);
        stats.markDirty();
        return true;
    }

    private static boolean isAlly(ServerPlayer caster, LivingEntity e) {
        // A caster with no team never counts anyone as an ally.
        return caster.m_5647_() != null && caster.m_5647_().m_83536_(e.m_5647_());
    }

    /**
     * Ignores height; tickSearching limits vertical distance separately.
     */
    private static double horizontalDist(Entity a, Entity b) {
        double dx = a.m_20185_() - b.m_20185_(), dz = a.m_20189_() - b.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Maps the power difference between target and caster to the number of correct presses needed.
     * Missing caster stats give 5, and a player target without stats counts as 20. A non-player
     * target's power is a value read from it divided by 3.5 and truncated. Example: caster STR+END
     * 40 against target 60 gives diff 20, so 4 presses.
     */
    private static int computePressesNeeded(ServerPlayer caster, LivingEntity target) {
        IPlayerStats cs = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (cs == null) return 5;
        int casterPow = cs.getStrength() + cs.getEndurance();
        int targetPow = target instanceof ServerPlayer tp
                ? tp.getCapability(PlayerStatsProvider.CAPABILITY)
                    .map(st -> st.getStrength() + st.getEndurance()).orElse(20)
                : (int) (target.m_21233_() / 3.5f);
        int diff = targetPow - casterPow;
        if (diff >= 30)  return 3;
        if (diff >= 15)  return 4;
        if (diff >= 0)   return 5;
        if (diff >= -15) return 7;
        if (diff >= -30) return 10;
        // A caster more than 30 points stronger than the target needs 14 presses.
        return 14;
    }

    /**
     * Adds the chance for this second to resistAccum and breaks free once the sum reaches 1.0, so
     * the outcome is cumulative rather than random. At chance 0.3 the sums are 0.3, 0.6, 0.9 and
     * 1.2, so the fourth roll (pinTicks 60) frees the target. At 0.1, the five rolls in a pin
     * reach only 0.5 and never free it. At 1.0 the target breaks free on the first pinned tick.
     */
    private static boolean rollMobResistance(ServerPlayer caster, LivingEntity target, Session s) {
        IPlayerStats cs = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (cs == null) return false;
        int casterPow = cs.getStrength() + cs.getEndurance();
        int diff = (int) (target.m_21233_() / 3.5f) - casterPow;
        double chance = diff <= -10 ? 0.0 : diff <= 0 ? 0.1 : diff <= 10 ? 0.3 : diff <= 25 ? 0.7 : 1.0;
        s.resistAccum += chance;
        if (s.resistAccum >= 1.0) { s.resistAccum = 0.0; return true; }
        return false;
    }

    /**
     * Linear scan over the level's entities; returns null when the UUID is absent or belongs to a
     * non-living entity.
     */
    private static LivingEntity findByUUID(ServerLevel level, UUID id) {
        for (Entity e : level.m_8583_()) {
            if (e.m_20148_().equals(id) && e instanceof LivingEntity le) return le;
        }
        return null;
    }
}

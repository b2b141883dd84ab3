package com.welbevo.shukakureborn.common.clans.nara.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.clans.nara.NaraFatigueData;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CKageKubiShibariVfx;
import com.welbevo.shukakureborn.common.network.S2CKubiShibariResistState;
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
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Nara exclusive — Shadow Neck Binding (影首縛り / Kage Kubi Shibari).
 *
 * Cast once to fling a shadow tendril at the nearest enemy in range.
 * On impact, the target is anchored; every 20 ticks it takes damage
 * scaling with distance:
 *   • ≤ 3 blocks : 100% power
 *   • ≤ 6 blocks : 75% power
 *   • ≤ 10 blocks: 50% power
 *   • > 10 blocks: no damage
 *
 * Keeps the shadow tendril for up to {@link #MAX_DURATION_TICKS} ticks.
 * Ends early if the target leaves range or the caster is hit by any damage source.
 *
 * For players:
 *   On bind the bound player is shown a key and must press the shown keys
 *   to break free; a wrong key resets the progress. The number of required
 *   successful presses is determined by caster vs target stat advantage.
 *
 * For mobs:
 *   Every 20 ticks there is a resistance roll based on the gap between
 *   the caster's combined stats and the mob's max HP. Stronger mobs have a
 *   higher chance to eventually break free.
 *
 * While bound the target cannot attack (its attacks are cancelled) and a
 * bound mob's navigation is stopped.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KageKubiShibariJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "kage_kubi_shibari");

    private static final int    CHAKRA_COST       = 80;
    private static final int    COOLDOWN_TICKS    = 20 * 25;      // 25 seconds
    private static final int    MAX_DURATION_TICKS = 20 * 6;      // 6 seconds bind lifetime
    private static final double BASE_RANGE        = 15.0;
    private static final float  BASE_DAMAGE       = 15.0f;        // at point-blank
    private static final float  SHADOW_SPEED_MULT = 2.5f;         // shadow travel speed sent to clients
    private static final int    SEARCH_TICKS      = 5;            // ticks of shadow travel before binding
    private static final int    CHALLENGE_INTERVAL= 25;           // ticks between new resist challenges

    // GLFW key codes: W, A, S, D, Q, E, R, F
    private static final int[] RESIST_KEYS = {87, 65, 83, 68, 81, 69, 82, 70};

    private static final Random RANDOM = new Random();

    /** Active bind sessions keyed by caster UUID. */
    private static final Map<UUID, Session> ACTIVE = new ConcurrentHashMap<>();
    /** UUIDs currently bound — checked in the onLivingAttack handler. */
    public static final Set<UUID> BOUND = ConcurrentHashMap.newKeySet();

    // ---------------------------------------------------------------------------
    // ISkill
    // ---------------------------------------------------------------------------

    @Override public ResourceLocation id()          { return ID; }
    @Override public int              baseCost()    { return CHAKRA_COST; }
    @Override public int              cooldownTicks() { return COOLDOWN_TICKS; }
    /** Not copyable. */
    @Override public boolean          isCopyable()   { return false; }

    /**
     * An active caster always passes so the recast reaches apply and cancels; fatigue and chakra
     * are not checked on that path.
     */
    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        // If the player is controlling the cast, always allow it (they can only cancel)
        if (ACTIVE.containsKey(p.m_20148_())) return true;

        // Allow this cast only if no other Nara jutsu is active.
        if (NaraTechniqueState.hasOtherActive(p.m_20148_(), ID)) return false;

        // Standard pre-cast checks
        boolean isNara = p.getCapability(NinjaDataProvider.CAPABILITY)
                .map(n -> n.getClan() == Clan.NARA).orElse(false);
        if (!isNara) return false;
        // Tier 5 (five or more Nara uses in the fatigue window) blocks this jutsu outright.
        if (NaraFatigueData.getTier(p.m_20148_()) >= 5) return false;
        if (p.m_20075_().m_60795_()) return false;
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Cost includes the fatigue surcharge: at tier 3 or higher, round(80 × 1.20) = 96 chakra.
        return stats != null && stats.getChakra() >= actualCost(p.m_20148_());
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Casting again cancels an active Kubi Shibari
        if (ACTIVE.containsKey(p.m_20148_())) {
            release(p.m_20148_(), true);
            return;
        }

        // The target is chosen before paying, so a cast with no target costs no chakra and records
        // no fatigue.
        LivingEntity target = findTarget(p);
        if (target == null) return;

        // Spend chakra now that a target is confirmed
        if (!SkillEconomy.tryPay(p, actualCost(p.m_20148_()))) return;

        // Recorded after paying, so the cost uses the earlier tier, but later range checks already
        // count this use: on the fourth use a target found at 12 blocks (range 15) is dropped on
        // landing because the range is now 10.5.
        NaraFatigueData.recordUse(p.m_20148_());

        Session s = new Session(p.m_284548_(), p.m_20148_());
        s.targetId       = target.m_20148_();
        s.targetEntityId = target.m_19879_();
        s.targetIsPlayer = target instanceof ServerPlayer;
        s.pressesNeeded  = computePressesNeeded(p, target);
        ACTIVE.put(p.m_20148_(), s);

        // Lock caster movement for the bind
        NetworkHandler.send(p, new S2CToggleMovementLock(true));

        // The tier sent here already includes this cast.
        NetworkHandler.sendNearby(p, new S2CKageKubiShibariVfx(
                p.m_19879_(), target.m_19879_(), (byte) 0, SHADOW_SPEED_MULT,
                NaraFatigueData.getTier(p.m_20148_())));

        p.m_284548_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12230_, SoundSource.PLAYERS, 1f, 0.22f);
    }

    // ---------------------------------------------------------------------------
    // Server tick — advance all active sessions
    // ---------------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this at both START and END; running only at END advances each session once
        // per tick.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;

        // Iterates a snapshot because release removes entries from ACTIVE during the loop.
        for (Session s : List.copyOf(ACTIVE.values())) {
            ServerPlayer caster = s.getCaster();
            // A caster who is gone or dead ends the session with no cooldown.
            if (caster == null || !caster.m_6084_()) { release(s.casterId, false); continue; }

            // Always freeze caster in place — they can only cancel by recasting
            caster.m_20334_(0, 0, 0);
            caster.f_19864_ = true;

            // Counts flight ticks until binding, then restarts from 0 for the bound phase.
            s.ticks++;

            if (!s.bound) {
                tickFlying(caster, s);
            } else {
                tickBound(caster, s);
            }
        }
    }

    private static void tickFlying(ServerPlayer caster, Session s) {
        // With ticks incremented first, the shadow lands on the fifth tick after casting.
        if (s.ticks < SEARCH_TICKS) return; // shadow travelling — no action yet

        LivingEntity target = findByUUID(caster.m_284548_(), s.targetId);
        // Chakra is already spent here, so a lost target still starts the cooldown.
        if (target == null || !target.m_6084_()) { release(s.casterId, true); return; }

        double dist = horizontalDist(caster, target);
        // Range is checked again on landing, against the range after this cast's fatigue.
        if (dist > effectiveRange(s.casterId)) { release(s.casterId, true); return; } // too far when it lands

        // Bind successful
        s.bound = true;
        // From here ticks measures bind time, so MAX_DURATION_TICKS excludes the flight.
        s.ticks = 0;
        // Added only once bound; during flight the target can still attack.
        BOUND.add(s.targetId);

        if (s.targetIsPlayer && target instanceof ServerPlayer tp) {
            // Send the bound player a movement-unlock packet
            NetworkHandler.send(tp, new S2CToggleMovementLock(false));
        }

        // Switch VFX to bound mode
        NetworkHandler.sendNearby(caster, new S2CKageKubiShibariVfx(
                caster.m_19879_(), target.m_19879_(), (byte) 1));

        caster.m_284548_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12324_, SoundSource.PLAYERS, 0.8f, 0.5f);

        // Send first resist challenge to players
        if (s.targetIsPlayer) {
            sendNewChallenge(caster, s, target);
        }
    }

    /**
     * Runs once per tick while bound. The duration check is strictly greater, so ticks 1–120 run
     * and the roll and damage at tick 120 still apply; damage lands at ticks 20, 40, …, 120, six
     * hits in all.
     */
    private static void tickBound(ServerPlayer caster, Session s) {
        // Max duration
        if (s.ticks > MAX_DURATION_TICKS) { release(s.casterId, true); return; }

        // Auto-cancel if the target is gone or out of range
        ServerLevel level = caster.m_284548_();
        LivingEntity target = findByUUID(level, s.targetId);
        // A dead or vanished target ends the bind without cooldown, unlike leaving range.
        if (target == null || !target.m_6084_()) { release(s.casterId, false); return; }

        double dist = horizontalDist(caster, target);
        if (dist > effectiveRange(s.casterId)) { release(s.casterId, true); return; }

        // ----- Player resist QTE challenge -----
        if (s.targetIsPlayer) {
            // Counts down each bound tick; a challenge left unanswered for 25 ticks is replaced,
            // with progress kept.
            s.challengeCooldown--;
            if (s.challengeCooldown <= 0) {
                // Previous challenge expired → send a new one
                sendNewChallenge(caster, s, target);
            }
        } else {
            // Mob resistance roll every 20 ticks
            if (s.ticks % 20 == 0) {
                if (rollMobResistance(caster, target, s)) {
                    release(s.casterId, true);
                    // Mob broke free — caster is slowed
                    caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, false));
                    return;
                }
            }
            // Hard-root mob: stop its navigation
            if (target instanceof Mob mob) {
                // Repeated every bound tick so any new path the mob starts is cleared again.
                mob.m_21573_().m_26573_();
            }
        }

        // ----- Periodic damage -----
        if (s.ticks % 20 == 0) {
            // Example: a target 5 blocks away horizontally takes 15 × 0.75 = 11.25; beyond 10
            // blocks the bind holds but deals 0.
            float mult = damageMultiplier(dist);
            float dmg  = BASE_DAMAGE * mult;
            DamageSource src = level.m_269111_().m_269425_();
            target.m_6469_(src, dmg);

            // Shadow-hit feedback sound
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12324_, SoundSource.PLAYERS, 0.5f + 0.1f * RANDOM.nextFloat(), 0.6f);
        }
    }

    // ---------------------------------------------------------------------------
    // Player QTE
    // ---------------------------------------------------------------------------

    private static void sendNewChallenge(ServerPlayer caster, Session s, LivingEntity target) {
        // The new key may repeat the previous one.
        s.challengeKey  = RESIST_KEYS[RANDOM.nextInt(RESIST_KEYS.length)];
        s.challengeCooldown = CHALLENGE_INTERVAL;
        // Sent to nearby clients with the target's entity id, the key and progress so far.
        NetworkHandler.sendNearby(caster, new S2CKubiShibariResistState(
                target.m_19879_(), s.challengeKey, s.pressesAccum, s.pressesNeeded));
    }

    /** Handles a resist key press from a bound player. */
    public static void onResistKey(ServerPlayer controlled, int keyCode) {
        // Only the first session whose target is this player is considered; the loop returns after
        // it.
        for (Session s : ACTIVE.values()) {
            if (!controlled.m_20148_().equals(s.targetId)) continue;
            // Presses during flight, or for a mob target, are ignored.
            if (!s.targetIsPlayer || !s.bound) return;

            ServerPlayer caster = s.getCaster();
            LivingEntity target = caster != null ? findByUUID(caster.m_284548_(), s.targetId) : null;

            if (keyCode == s.challengeKey) {
                s.pressesAccum++;
                // Reaching pressesNeeded frees the target, starts the cooldown and slows the
                // caster for 200 ticks.
                if (s.pressesAccum >= s.pressesNeeded) {
                    release(s.casterId, true);
                    if (caster != null) {
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, false));
                    }
                    return;
                }
                // Push any outstanding challenge forward immediately
                s.challengeCooldown = 0;
            } else {
                // Wrong key — progress resets and a new challenge is sent
                s.pressesAccum = 0;
                // Zero makes the next bound tick send a fresh challenge if one cannot be sent
                // here.
                s.challengeCooldown = 0;
                controlled.m_6330_(SoundEvents.f_12209_.get(), SoundSource.PLAYERS, 0.5f, 0.5f);
            }

            // Sending resets challengeCooldown to 25, so every press gets a fresh key and a full
            // window.
            if (caster != null && target != null) {
                sendNewChallenge(caster, s, target);
            }
            return;
        }
    }

    // ---------------------------------------------------------------------------
    // Release
    // ---------------------------------------------------------------------------

    private static void release(UUID casterId, boolean startCooldown) {
        // Removing first makes repeat calls no-ops, e.g. a hurt event and a tick ending the same
        // session.
        Session s = ACTIVE.remove(casterId);
        if (s == null) return;

        ServerPlayer caster = s.getCaster();
        if (s.targetId != null && ACTIVE.values().stream().noneMatch(o -> s.targetId.equals(o.targetId))) {
            // The bound set is cleared even when the caster has left, so the target can attack
            // again, unless another session still holds the target.
            BOUND.remove(s.targetId);
            // Clear QTE HUD on target
            if (caster != null) {
                LivingEntity target = findByUUID(caster.m_284548_(), s.targetId);
                if (target != null) {
                    // Key -1 with zero counts tells clients to hide the challenge display.
                    NetworkHandler.sendNearby(caster, new S2CKubiShibariResistState(target.m_19879_(), -1, 0, 0));
                }
            }
        }

        // Without an online caster there is no one to unlock, notify or put on cooldown.
        if (caster == null) return;

        // Unlock caster movement
        NetworkHandler.send(caster, new S2CToggleMovementLock(false));

        // Tell clients to clear VFX
        NetworkHandler.sendNearby(caster, new S2CKageKubiShibariVfx(
                caster.m_19879_(), -1, (byte) 2));

        // False for a missing caster and for a bound target that dies or vanishes; every other end
        // starts the full 25 s cooldown.
        if (startCooldown) {
            SkillData data = SkillCapability.getOrNull(caster);
            if (data != null) {
                data.startCd(ID, COOLDOWN_TICKS);
                NetworkHandler.send(caster, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
            }
        }

        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_12231_, SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    // ---------------------------------------------------------------------------
    // Damage-triggered cancellations
    // ---------------------------------------------------------------------------

    /** Caster hit by any source → release. */
    @SubscribeEvent
    public static void onCasterHurt(LivingHurtEvent event) {
        // Any damage to an active caster, including during the shadow's flight, ends the session.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (ACTIVE.containsKey(sp.m_20148_())) {
            release(sp.m_20148_(), true); // cooldown starts when you take a hit
        }
    }

    /** Bound entities cannot attack (attacks caused by them are cancelled). */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        Entity source = event.getSource().m_7639_();
        // Cancels any attack whose causing entity is bound, whoever the victim is.
        if (source instanceof LivingEntity src && BOUND.contains(src.m_20148_())) {
            event.setCanceled(true);
        }
    }

    // ---------------------------------------------------------------------------
    // Static queries for other systems
    // ---------------------------------------------------------------------------

    /** Returns true if the given entity is currently bound by anyone's shadow. */
    public static boolean isBound(UUID uuid) {
        return BOUND.contains(uuid);
    }

    /** Returns true if the given player is the caster of an active Kubi Shibari session. */
    public static boolean isActiveCaster(UUID uuid) {
        return ACTIVE.containsKey(uuid);
    }

    // ---------------------------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------------------------

    private static int actualCost(UUID uid) {
        // Example: 80 × 1.20 = 96 at tier 3 or higher, 80 otherwise.
        return Math.round(CHAKRA_COST * NaraFatigueData.costMultiplier(uid));
    }

    private static double effectiveRange(UUID uid) {
        // 15 blocks, or 10.5 from tier 4 up.
        return BASE_RANGE * NaraFatigueData.rangeMultiplier(uid);
    }

    private static float damageMultiplier(double dist) {
        if (dist <= 3.0)  return 1.0f;
        if (dist <= 6.0)  return 0.75f;
        if (dist <= 10.0) return 0.50f;
        return 0.0f;
    }

    private static LivingEntity findTarget(ServerPlayer caster) {
        double range = effectiveRange(caster.m_20148_());
        // The box reaches range on every axis; the filter below then enforces horizontal range and
        // at most 8 blocks of height difference.
        AABB box = caster.m_20191_().m_82400_(range);
        return caster.m_284548_()
                .m_6443_(LivingEntity.class, box,
                        e -> e != caster && e.m_6084_() && !isAlly(caster, e))
                .stream()
                .filter(e -> horizontalDist(caster, e) <= range
                        && Math.abs(caster.m_20186_() - e.m_20186_()) <= 8.0)
                .min(Comparator.comparingDouble(e -> e.m_20280_(caster)))
                .orElse(null);
    }

    /** Returns true if the two entities belong to the same scoreboard team. */
    private static boolean isAlly(ServerPlayer caster, LivingEntity e) {
        // With no team on the caster, nobody counts as an ally.
        return caster.m_5647_() != null && caster.m_5647_().m_83536_(e.m_5647_());
    }

    /**
     * Height is ignored, so range and damage bands depend only on X and Z: dx 3, dz 4 gives 5.
     */
    private static double horizontalDist(Entity a, Entity b) {
        double dx = a.m_20185_() - b.m_20185_();
        double dz = a.m_20189_() - b.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** How many valid key presses are needed for the player based on stat advantage. */
    private static int computePressesNeeded(ServerPlayer caster, LivingEntity target) {
        IPlayerStats cs = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // A caster without stats falls back to 5 presses; a target player without stats counts as
        // power 20.
        if (cs == null) return 5;
        int casterPow = cs.getStrength() + cs.getEndurance();
        int targetPow;
        if (target instanceof ServerPlayer tp) {
            targetPow = tp.getCapability(PlayerStatsProvider.CAPABILITY)
                    .map(s -> s.getStrength() + s.getEndurance()).orElse(20);
        } else {
            // Mobs: use max HP as proxy for their strength
            targetPow = (int)(target.m_21233_() / 3.5f);
        }
        // A stronger target needs fewer presses. Example: caster power 40 against a 70 HP mob
        // (power 20) gives diff −20, so 10 presses.
        int diff = targetPow - casterPow;
        if (diff >= 30) return 3;
        if (diff >= 15) return 4;
        if (diff >=  0) return 5;
        if (diff >= -15) return 7;
        if (diff >= -30) return 10;
        return 14;
    }

    /** Mob resistance roll — accumulates a fraction each roll; breaks on reaching 1.0. */
    private static boolean rollMobResistance(ServerPlayer caster, LivingEntity target, Session s) {
        IPlayerStats cs = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (cs == null) return false;
        int casterPow = cs.getStrength() + cs.getEndurance();
        int mobPow    = (int)(target.m_21233_() / 3.5f);
        // Example: caster power 30 against mob power 35 (diff 5) adds 0.30 per roll; the fourth
        // roll reaches 1.2 and frees it.
        int diff      = mobPow - casterPow;
        double chance;
        if      (diff <= -10) chance = 0.00;
        else if (diff <=   0) chance = 0.10;
        else if (diff <=  10) chance = 0.30;
        else if (diff <=  25) chance = 0.70;
        else                  chance = 1.00;
        // There is no randomness: the chance is added each roll, so 0.10 cannot free a mob within
        // the six rolls of one bind, and diff ≤ −10 never does.
        s.resistAccum += chance;
        if (s.resistAccum >= 1.0) {
            s.resistAccum = 0.0;
            return true;
        }
        return false;
    }

    private static LivingEntity findByUUID(ServerLevel level, UUID id) {
        // Scans every entity in the level on each call; a match that is not a LivingEntity counts
        // as not found.
        for (Entity e : level.m_8583_()) {
            if (e.m_20148_().equals(id) && e instanceof LivingEntity le) return le;
        }
        return null;
    }

    // ---------------------------------------------------------------------------
    // Session
    // ---------------------------------------------------------------------------

    private static final class Session {
        /**
         * Level captured at cast; the caster is looked up through it every tick.
         */
        final ServerLevel level;
        final UUID        casterId;
        UUID              targetId;
        int               targetEntityId;
        boolean           targetIsPlayer;
        boolean           bound;
        int               ticks;
        double            resistAccum; // fractional mob resistance

        // Player QTE fields
        int challengeKey      = -1;
        /**
         * Counts down to zero to trigger the next challenge.
         */
        int challengeCooldown = 0;
        int pressesAccum      = 0;
        int pressesNeeded     = 5;

        Session(ServerLevel level, UUID casterId) {
            this.level    = level;
            this.casterId = casterId;
        }

        ServerPlayer getCaster() {
            // Returns null when the caster is offline, which ends the session with no cooldown.
            return level.m_7654_().m_6846_().m_11259_(casterId);
        }
    }
}

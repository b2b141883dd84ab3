/*
 * Runs a timed capture skill. apply pays chakra, pins up to MAX_THREADS qualifying living entities
 * around the caster, damages each one and registers a Session in ACTIVE under the caster's UUID,
 * while GRABBED records pinned target UUIDs for outside queries. On each server tick, onServerTick
 * freezes the caster and advances the session, and tickPinned re-stuns targets, gives player
 * targets new key challenges and tallies mob resistance. Player key presses reach onResistKey,
 * which counts correct presses toward a threshold fixed at capture. Targets leave through
 * removeCaptured (one target) or release (whole session); both clear GRABBED and client locks only
 * when no other session still holds the target.
 */
package com.welbevo.shukakureborn.common.clans.nara.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.effect.ServerStunHandler;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CKokaKumoYuriResistState;
import com.welbevo.shukakureborn.common.network.S2CKokaKumoYuriVfx;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Koka Kumo Yuri.
 *
 * Pins up to 8 nearby non-allied targets for up to 40 ticks, damaging each on capture.
 * Pinned players break free by repeatedly pressing the key they are shown; pinned mobs
 * resist by chance, based on their max health against the caster's stats.
 * Casting again while active releases early.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KokaKumoYuriJutsu implements ISkill {

    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn", "koka_kumo_yuri");

    private static final int    CHAKRA_COST            = 150;
    private static final int    COOLDOWN_TICKS         = 1200;
    /**
     * Counted by Session.pinTicks; once reached, onServerTick releases the session and starts the
     * cooldown.
     */
    private static final int    MAX_PIN_TICKS          = 40;   // 2 seconds
    /**
     * Used for both the bounding-box search and the horizontal distance check; vertical reach is a
     * separate fixed 8 blocks in apply.
     */
    private static final double SEARCH_RANGE           = 15.0;
    /**
     * Caps how many sorted candidates are captured, so 11 candidates yield 8 targets and 3 yield
     * 3.
     */
    private static final int    MAX_THREADS            = 8;
    /**
     * Dealt once per target at capture, not per tick.
     */
    private static final float  NEEDLE_DAMAGE          = 15.0f;
    /**
     * Ticks a player target keeps one key before tickPinned picks another.
     */
    private static final int    CHALLENGE_INTERVAL     = 25;

    /** Key codes for W A S D Q E R F. */
    private static final int[] RESIST_KEYS = {87, 65, 83, 68, 81, 69, 82, 70}; // W A S D Q E R F

    /**
     * Shared generator used only to pick challenge keys.
     */
    private static final Random RANDOM = new Random();

    /** casterId → active session. */
    private static final Map<UUID, Session> ACTIVE = new ConcurrentHashMap<>();

    /** Targets currently pinned by any active session. */
    public static final Set<UUID> GRABBED = ConcurrentHashMap.newKeySet();

    // ── ISkill ────────────────────────────────────────────────────────────────

    @Override public ResourceLocation id()         { return ID; }
    /**
     * Charged through SkillEconomy.tryPay in apply and checked against current chakra in canCast.
     */
    @Override public int baseCost()                { return CHAKRA_COST; }
    @Override public int cooldownTicks()           { return COOLDOWN_TICKS; }
    @Override public boolean isCopyable()          { return false; }

    @Override
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        if (ACTIVE.containsKey(player.m_20148_())) return true; // allow early-release
        // Refuses the cast while this caster runs another Nara technique; this skill's own ID is
        // skipped so a recast can still release.
        if (NaraTechniqueState.hasOtherActive(player.m_20148_(), ID)) return false;
        boolean isNara = player.getCapability(NinjaDataProvider.CAPABILITY)
                .map(d -> d.getClan() == Clan.NARA).orElse(false);
        if (!isNara) return false;
        // A true result from player.m_20075_().m_60795_() blocks the cast.
        if (player.m_20075_().m_60795_()) return false;
        IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        return stats != null && stats.getChakra() >= CHAKRA_COST;
    }

    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        // A recast while a session exists only ends it early, with cooldown; no chakra is spent.
        if (ACTIVE.containsKey(player.m_20148_())) { release(player.m_20148_(), true); return; }
        // If payment fails, nothing is created and no cooldown starts.
        if (!SkillEconomy.tryPay(player, CHAKRA_COST)) return;

        ServerLevel level = player.m_284548_();

        // Candidates must lie inside the inflated box, pass m_6084_, not be allies, be within 15
        // blocks horizontally and within 8 blocks vertically of the caster.
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(SEARCH_RANGE),
                e -> e != player && e.m_6084_()
                        && !isAlly(player, e)
                        && horizontalDist(player, e) <= SEARCH_RANGE
                        && Math.abs(player.m_20186_() - e.m_20186_()) <= 8.0);
        // Ascending by player.m_20280_(e), so the first count entries are the ones kept.
        candidates.sort(Comparator.comparingDouble(e -> player.m_20280_(e)));

        Session session = new Session(level, player.m_20148_());

        // The caster's client is locked before targets are taken and stays locked until release.
        NetworkHandler.send(player, new S2CToggleMovementLock(true));

        // With zero candidates the session is still stored with no targets, and the next server
        // tick releases it with cooldown after the chakra was already paid.
        int count = Math.min(MAX_THREADS, candidates.size());
        for (int i = 0; i < count; i++) {
            LivingEntity target = candidates.get(i);
            CapturedTarget ct = new CapturedTarget(target, player);
            session.targets.add(ct);
            // Added even if another session already holds this target, so one UUID can sit in
            // several sessions.
            GRABBED.add(target.m_20148_());

            target.m_6469_(level.m_269111_().m_269425_(), NEEDLE_DAMAGE);

            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11686_, SoundSource.PLAYERS, 0.7f, 0.4f);

            // Only player targets get a client lock and a key challenge; mobs are handled each
            // tick in tickPinned.
            if (target instanceof ServerPlayer tp) {
                NetworkHandler.send(tp, new S2CToggleMovementLock(true));
                sendNewChallenge(player, session, ct, target);
            }
        }

        session.allArrived = true;
        // Stored only after all captures, so the tick handler and onResistKey never see a
        // half-built session.
        ACTIVE.put(player.m_20148_(), session);

        // Phase 1 carries the entity ids of every captured target.
        broadcastState(player, session, (byte) 1);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12432_, SoundSource.PLAYERS, 1.1f, 0.22f);
    }

    // ── Server tick ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Works once per tick, at END, and returns at once when no session exists.
        if (e.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;

        // A snapshot, because release removes entries from ACTIVE while this loop runs.
        for (Session session : java.util.List.copyOf(ACTIVE.values())) {
            ServerPlayer caster = session.getCaster();
            // A missing caster, or one failing m_6084_, ends the session without a cooldown.
            if (caster == null || !caster.m_6084_()) { release(session.casterId, false); continue; }

            // Freeze caster
            caster.m_20334_(0, 0, 0);
            caster.f_19864_ = true;

            // ticks paces mob resistance rolls and pinTicks bounds the pin; both start at 0 and
            // rise together.
            session.ticks++;
            session.pinTicks++;

            // Checked before tickPinned, so on the tick pinTicks reaches 40 no target is
            // processed.
            if (session.pinTicks >= MAX_PIN_TICKS) { release(session.casterId, true); continue; }

            tickPinned(caster, session);

            // Once every target has broken free or vanished, the session ends early with cooldown.
            if (session.targets.isEmpty()) release(session.casterId, true);
        }
    }

    private static void tickPinned(ServerPlayer caster, Session session) {
        // Copied because removeCaptured removes from the ArrayList being iterated.
        for (CapturedTarget ct : java.util.List.copyOf(session.targets)) {
            LivingEntity t = findByUUID(session.level, ct.targetId);
            // A target no longer found in the session's level, or failing m_6084_, is dropped
            // without an unlock packet.
            if (t == null || !t.m_6084_()) { removeCaptured(caster, session, ct, null); continue; }

            if (ct.isPlayer) {
                // Renewed with 5 ticks on every tick, so the stun outlasts the pin by at most
                // those 5 ticks.
                ServerStunHandler.stun(t, 5);
                // The counter starts at CHALLENGE_INTERVAL, so an idle player gets a new key after
                // 25 ticks; a value of 0 set by onResistKey triggers here on the next tick.
                if (--ct.challengeCooldown <= 0)
                    sendNewChallenge(caster, session, ct, t);
            } else {
                ServerStunHandler.stun(t, 5);
                // Evaluated only when session.ticks is a multiple of 20.
                if (session.ticks % 20 == 0 && rollMobResistance(caster, t, ct)) {
                    // A mob breaking free gives the caster a 100-tick effect at amplifier 0, the
                    // same as a player breakout.
                    caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, false));
                    removeCaptured(caster, session, ct, t);
                    continue;
                }
                // Suppress mob walking
                if (t instanceof Mob mob) mob.m_21573_().m_26573_();
            }
        }
    }

    /**
     * Sends unlock and a cleared resist state only when t is a ServerPlayer that no other session
     * holds.
     */
    private static void removeCaptured(ServerPlayer caster, Session s, CapturedTarget ct, LivingEntity t) {
        // Removed before the isHeld checks so they see only other sessions that still hold this
        // target.
        s.targets.remove(ct);
        if (!isHeld(ct.targetId)) GRABBED.remove(ct.targetId);
        if (t instanceof ServerPlayer tp && !isHeld(ct.targetId)) {
            NetworkHandler.send(tp, new S2CToggleMovementLock(false));
            // Key -1 with zero progress tells nearby clients to clear this target's challenge
            // display.
            NetworkHandler.sendNearby(caster, new S2CKokaKumoYuriResistState(t.m_19879_(), -1, 0, 0));
        }
        // Phase 0 resends the ids of the targets still held.
        broadcastState(caster, s, (byte) 0);
    }

    // ── Breakout challenge ────────────────────────────────────────────────────

    private static void sendNewChallenge(ServerPlayer caster, Session s, CapturedTarget ct, LivingEntity t) {
        // Any of the eight keys can be drawn, including the one just shown.
        ct.challengeKey      = RESIST_KEYS[RANDOM.nextInt(RESIST_KEYS.length)];
        ct.challengeCooldown = CHALLENGE_INTERVAL;
        // Shows the target's entity id, current key and progress out of pressesNeeded to players
        // near the caster.
        NetworkHandler.sendNearby(caster,
                new S2CKokaKumoYuriResistState(t.m_19879_(), ct.challengeKey, ct.pressesAccum, ct.pressesNeeded));
    }

    /**
     * Handles a key press from a pinned player; only the first session found holding that player
     * counts it.
     */
    public static void onResistKey(ServerPlayer controlled, int keyCode) {
        for (Session session : ACTIVE.values()) {
            Optional<CapturedTarget> ctOpt = session.targets.stream()
                    .filter(c -> controlled.m_20148_().equals(c.targetId)).findFirst();
            if (ctOpt.isEmpty()) continue;
            CapturedTarget ct = ctOpt.get();
            // A match that is not a player ends the search instead of checking other sessions.
            if (!ct.isPlayer) return;

            ServerPlayer caster = session.getCaster();
            // Resolved in the caster's current level; null when the caster is gone.
            LivingEntity t = caster != null ? findByUUID(caster.m_284548_(), ct.targetId) : null;

            // With pressesNeeded 5, the fifth correct press in a row frees the player.
            if (keyCode == ct.challengeKey) {
                ct.pressesAccum++;
                if (ct.pressesAccum >= ct.pressesNeeded) {
                    if (caster != null)
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, false));
                    removeCaptured(caster, session, ct, t);
                    return;
                }
                // sendNewChallenge below resets this to 25 when caster and target resolve;
                // otherwise tickPinned issues the next key on the following tick.
                ct.challengeCooldown = 0; // immediate next challenge
            } else {
                // A wrong key wipes all progress, so the count must be rebuilt from zero.
                ct.pressesAccum = 0;
                ct.challengeCooldown = 0;
                controlled.m_6330_(SoundEvents.f_12209_.get(), SoundSource.PLAYERS, 0.5f, 0.5f);
            }

            if (caster != null && t != null) sendNewChallenge(caster, session, ct, t);
            return;
        }
    }

    // ── Release ───────────────────────────────────────────────────────────────

    private static void release(UUID casterId, boolean startCd) {
        // Removed first, so isHeld ignores this session and a second call for the same caster
        // returns at once.
        Session session = ACTIVE.remove(casterId);
        if (session == null) return;
        ServerPlayer caster = session.getCaster();

        // Iterated directly because nothing here changes the list.
        for (CapturedTarget ct : session.targets) {
            if (!isHeld(ct.targetId)) GRABBED.remove(ct.targetId);
            LivingEntity t = findByUUID(session.level, ct.targetId);
            if (t instanceof ServerPlayer tp && !isHeld(ct.targetId)) {
                NetworkHandler.send(tp, new S2CToggleMovementLock(false));
                if (caster != null)
                    NetworkHandler.sendNearby(caster, new S2CKokaKumoYuriResistState(t.m_19879_(), -1, 0, 0));
            }
        }

        // Without a caster there is nobody to unlock, charge a cooldown to or play the sound at;
        // targets were already freed above.
        if (caster == null) return;
        NetworkHandler.send(caster, new S2CToggleMovementLock(false));
        // Phase 2 with no ids ends the visuals for the caster.
        NetworkHandler.sendNearby(caster,
                new S2CKokaKumoYuriVfx(caster.m_19879_(), (byte) 2, new int[0], 1f, (byte)0));

        // False only when onServerTick ends the session for a missing or failing caster.
        if (startCd) {
            SkillData data = SkillCapability.getOrNull(caster);
            if (data != null) {
                // Recorded server-side, then mirrored to the caster's client.
                data.startCd(ID, COOLDOWN_TICKS);
                NetworkHandler.send(caster, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
            }
        }
        // The sound plays in the caster's current level, not the session's stored level.
        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_12231_, SoundSource.PLAYERS, 0.7f, 0.45f);
    }

    @SubscribeEvent
    public static void onCasterHurt(LivingHurtEvent event) {
        // Any damage to an active caster ends that caster's session with cooldown.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (ACTIVE.containsKey(sp.m_20148_()))
            release(sp.m_20148_(), true);
    }

    private static void broadcastState(ServerPlayer caster, Session s, byte phase) {
        // Uses entity ids stored at capture rather than looking the entities up again.
        int[] ids = s.targets.stream().mapToInt(ct -> ct.targetEntityId).toArray();
        NetworkHandler.sendNearby(caster,
                new S2CKokaKumoYuriVfx(caster.m_19879_(), phase, ids, 1f, (byte)0));
    }

    // ── Query ─────────────────────────────────────────────────────────────────

    public static boolean isGrabbed(UUID id)       { return GRABBED.contains(id); }

    /** Whether a session still holds the target, which then stays grabbed and locked. */
    private static boolean isHeld(UUID id) {
        // Scans every target of every session, so its cost grows with all pinned targets.
        return ACTIVE.values().stream().anyMatch(o -> o.targets.stream().anyMatch(c -> id.equals(c.targetId)));
    }
    /**
     * Queried by NaraTechniqueState to block other Nara techniques while this one runs.
     */
    public static boolean isActiveCaster(UUID id)  { return ACTIVE.containsKey(id); }

    // ── Internals ─────────────────────────────────────────────────────────────

    private static boolean isAlly(ServerPlayer caster, LivingEntity e) {
        // A caster with a null m_5647_() treats every entity as a non-ally.
        return caster.m_5647_() != null && caster.m_5647_().m_83536_(e.m_5647_());
    }

    private static double horizontalDist(Entity a, Entity b) {
        // With dx 9 and dz 12 the distance is exactly 15, which still passes the range check.
        double dx = a.m_20185_() - b.m_20185_(), dz = a.m_20189_() - b.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Compute how many correct key presses the target needs to break free.
     * diff = target power − caster power (STR+END; mobs use max HP / 3.5).
     *   diff >=  30  →   3 presses
     *   diff >=  15  →   4 presses
     *   diff >=   0  →   5 presses
     *   diff >= -15  →   7 presses
     *   diff >= -30  →  10 presses
     *   otherwise    →  14 presses
     */
    private static int computePressesNeeded(ServerPlayer caster, LivingEntity target) {
        // A caster without stats gets the middle result of 5 presses.
        IPlayerStats cs = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (cs == null) return 5;
        int casterPower = cs.getStrength() + cs.getEndurance();
        // Target normalised power: for players use STR+ENDURANCE; for mobs use HP/3.5
        int targetPower = target instanceof ServerPlayer sp
                ? sp.getCapability(PlayerStatsProvider.CAPABILITY)
                    .map(s -> s.getStrength() + s.getEndurance()).orElse(20)
                : (int)(target.m_21233_() / 3.5f);
        // Caster STR 20 + END 20 = 40 against a player target with 45 gives diff 5, so 5 presses;
        // a player target without stats counts as 20, giving diff -20 and 10 presses.
        int diff = targetPower - casterPower;
        if (diff >= 30)  return 3;
        if (diff >= 15)  return 4;
        if (diff >= 0)   return 5;
        if (diff >= -15) return 7;
        if (diff >= -30) return 10;
        return 14;
    }

    /** Returns true once the accumulated resistance reaches 1. */
    private static boolean rollMobResistance(ServerPlayer casterPlayer, LivingEntity target, CapturedTarget ct) {
        // With no caster stats a mob can never break free this way.
        IPlayerStats cs = casterPlayer.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (cs == null) return false;
        // Mob max health 140 gives 140 / 3.5 = 40; against caster power 35, diff is 5, which adds
        // 0.30 per roll.
        int diff = (int)(target.m_21233_() / 3.5f) - (cs.getStrength() + cs.getEndurance());
        // Nothing random is drawn: each roll adds a fixed share that depends only on diff.
        double chance = diff <= -10 ? 0.00
                      : diff <=  0  ? 0.10
                      : diff <= 10  ? 0.30
                      : diff <= 25  ? 0.70 : 1.00;
        ct.resistAccum += chance;
        // On success the accumulator resets to 0 and any excess above 1 is dropped.
        if (ct.resistAccum >= 1.0) { ct.resistAccum = 0.0; return true; }
        return false;
    }

    /**
     * Scans every entity yielded by level.m_8583_() and returns the first LivingEntity with this
     * UUID, or null.
     */
    private static LivingEntity findByUUID(ServerLevel level, UUID id) {
        for (Entity e : level.m_8583_())
            if (e.m_20148_().equals(id) && e instanceof LivingEntity le) return le;
        return null;
    }

    // ── Data classes ──────────────────────────────────────────────────────────

    private static final class Session {
        final ServerLevel level;
        final UUID        casterId;
        /**
         * Owned by this session; only the server-tick and resist-key paths change it.
         */
        final List<CapturedTarget> targets = new ArrayList<>();
        /**
         * Incremented once per server tick; its multiples of 20 pace mob rolls.
         */
        int ticks;
        int pinTicks;
        boolean allArrived = true; // always true

        Session(ServerLevel level, UUID casterId) { this.level = level; this.casterId = casterId; }
        /**
         * Looked up through the stored level each call; null means the caster is gone, and the
         * tick handler treats that as the end of the session.
         */
        ServerPlayer getCaster() { return level.m_7654_().m_6846_().m_11259_(casterId); }
    }

    private static final class CapturedTarget {
        final UUID    targetId;
        final int     targetEntityId;
        final boolean isPlayer;
        /**
         * Running total of resistance shares added every 20 ticks for a mob target.
         */
        double        resistAccum;
        /**
         * -1 until the first challenge is sent; mobs keep -1.
         */
        int           challengeKey      = -1;
        int           challengeCooldown = 0;
        /**
         * Counts correct presses in a row and returns to 0 on any wrong key.
         */
        int           pressesAccum      = 0;
        final int     pressesNeeded;    // total correct inputs needed to break free

        CapturedTarget(LivingEntity t, ServerPlayer caster) {
            this.targetId        = t.m_20148_();
            this.targetEntityId  = t.m_19879_();
            this.isPlayer        = t instanceof ServerPlayer;
            // Fixed at capture, so stat changes during the pin do not alter the threshold.
            this.pressesNeeded   = computePressesNeeded(caster, t);
        }
    }
}

/*
 * Runs a two-phase capture technique on the server: a cast locks the caster in place for a
 * wind-up, then binds the chosen target, drains its chakra each second, and pulls and drains other
 * nearby entities during the later stage. apply records a PendingCast, and the Forge server tick
 * advances it; once the wind-up is done it turns into a Capture held in two maps, one keyed by
 * caster and one by target. Each capture ends through finish, which may refund part of the stolen
 * chakra and slow the caster. Hurt and knockback events can interrupt the caster, block damage
 * dealt by a captured entity, or cancel knockback on it. All state lives in static maps keyed by
 * UUID, so the public static queries see every caster and target at once.
 */
package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CMushitatsumakiVfx;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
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
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import yesman.epicfight.api.utils.math.Vec3f;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MushitatsumakiJutsu implements ISkill {

    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn", "mushitatsumaki");

    /**
     * Stage codes sent to clients in S2CMushitatsumakiVfx; STAGE_NONE is sent when a capture ends
     * without completing.
     */
    private static final int STAGE_NONE = 0;
    private static final int STAGE_COCOON = 1;
    private static final int STAGE_TORNADO = 2;
    private static final int STAGE_FINISH = 3;

    private static final int BASE_COST = 200;
    private static final int COOLDOWN_TICKS = 0;
    private static final int CAST_TICKS = 30;
    private static final int COCOON_TICKS = 40;
    private static final int TORNADO_TICKS = 80;
    private static final int FINISH_TICKS = 0;
    /**
     * 40 + 80 + 0 = 120 ticks of capture, which gives six once-per-second drains at the 20-tick
     * drain interval.
     */
    private static final int ACTIVE_TICKS = COCOON_TICKS + TORNADO_TICKS + FINISH_TICKS;
    private static final int EXHAUST_TICKS = 100;
    private static final int RELEASE_SLOW_TICKS = 200;

    private static final int CHAKRA_DRAIN_PER_SEC = 50;
    /**
     * Caps stolenChakra; at most half of it, and no more than INTERRUPT_CHAKRA_LOSS, goes back to
     * the caster on completion.
     */
    private static final int MAX_RETURNABLE_DRAIN = 200;
    private static final float EMPTY_CHAKRA_DAMAGE_PER_SEC = 50.0f;
    private static final float INTERRUPT_DAMAGE = 30.0f;
    private static final int INTERRUPT_CHAKRA_LOSS = 100;

    private static final double RANGE = 15.0;
    /**
     * Minimum dot product between the normalised look vector and the direction to a candidate, so
     * only candidates within roughly 15 degrees of the look line count as aimed at.
     */
    private static final double LOOK_AIM_DOT = 0.965;
    private static final double TORNADO_RADIUS = 4.5;
    private static final double TORNADO_PULL = 0.22;

    /**
     * Persistent-data key holding the caster's remaining exhaustion ticks; any value above zero
     * also blocks dashing through isDashBlocked.
     */
    private static final String CASTER_LOCK_TAG = "sr_mushitatsumaki_dash_lock";
    /**
     * Fixed UUIDs let the speed modifiers be found and removed later without keeping references to
     * them.
     */
    private static final UUID TARGET_ROOT_UUID = UUID.fromString("2c1b9d7e-4544-4a12-a6c2-2c52bce50a51");
    private static final UUID CASTER_EXHAUST_UUID = UUID.fromString("5b4d3a9d-f17d-4b6c-8f71-3f8af37fb091");

    /**
     * Concurrent maps, because onServerTick iterates copies while finish and cancelPending remove
     * entries during that same pass.
     */
    private static final Map<UUID, PendingCast> pendingByCaster = new ConcurrentHashMap<>();
    private static final Map<UUID, Capture> activeByCaster = new ConcurrentHashMap<>();
    /**
     * Same Capture objects as activeByCaster, keyed by target, so a target can be held by only one
     * capture and the damage and knockback handlers can check it by UUID.
     */
    private static final Map<UUID, Capture> activeByTarget = new ConcurrentHashMap<>();

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int baseCost() {
        return BASE_COST;
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    /**
     * Allows a cast only for Aburame players with no pending or active cast, enough chakra for the
     * intellect-adjusted cost, and a target in range. The chakra is only checked here; payment
     * happens after the wind-up.
     */
    @Override
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        boolean isAburame = player.getCapability(NinjaDataProvider.CAPABILITY)
                .map(data -> data.getClan() == Clan.ABURAME)
                .orElse(false);
        if (!isAburame) {
            return false;
        }
        // Stops a second cast while a wind-up or capture of this caster already exists, since both
        // maps hold one entry per caster.
        if (isActive(player.m_20148_())) {
            return false;
        }

        IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null || stats.getChakra() < Chakra.costAfterIntellect(stats, BASE_COST)) {
            return false;
        }

        return findTarget(player) != null;
    }

    /**
     * Starts the wind-up rather than the capture. The target is picked again here, so it may
     * differ from the one canCast found if things moved in between.
     */
    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        LivingEntity target = findTarget(player);
        if (target == null) {
            return;
        }

        // The cooldown starts at cast time even if the wind-up later fails.
        startCooldown(player);

        PendingCast pending = new PendingCast(player.m_284548_(), player.m_20148_(), target.m_20148_());
        pendingByCaster.put(player.m_20148_(), pending);
        NetworkHandler.send(player, new S2CToggleMovementLock(true));
        // Hand effects last 40 ticks, ten longer than the 30-tick wind-up.
        playHandVfx(player, CAST_TICKS + 10);
    }

    /**
     * Runs once per server tick in the END phase: wind-ups first, so a cast finishing its wind-up
     * this tick adds a capture that the capture loop below picks up in the same pass, then
     * captures, then exhaustion countdowns.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!pendingByCaster.isEmpty()) {
            // Iterates a snapshot because cancelling or promoting a cast removes it from the map.
            for (PendingCast pending : List.copyOf(pendingByCaster.values())) {
                tickPending(pending);
            }
        }

        if (!activeByCaster.isEmpty()) {
            for (Capture capture : List.copyOf(activeByCaster.values())) {
                tickCapture(capture);
            }
        }

        // Runs every tick even when no capture exists, because exhaustion outlives the capture
        // that caused it.
        tickCasterExhaustion();
    }

    /**
     * Advances one wind-up by a tick and turns it into a Capture once CAST_TICKS (30) ticks have
     * passed.
     */
    private static void tickPending(PendingCast pending) {
        ServerPlayer caster = pending.caster();
        LivingEntity target = pending.target();
        // The cast is dropped if either entity can no longer be resolved in the cast's level, or
        // if the distance check exceeds RANGE + 2.0 = 17.0, a little slack over the 15.0 used to
        // pick the target.
        if (caster == null || !caster.m_6084_() || target == null || !target.m_6084_()
                || caster.m_20270_(target) > RANGE + 2.0) {
            cancelPending(pending, false);
            return;
        }

        // The caster's velocity is zeroed and the change flagged every tick, so the caster stays
        // put on the server as well as under the client-side movement lock.
        caster.m_20256_(Vec3.f_82478_);
        caster.f_19864_ = true;
        pending.ageTicks++;
        if (pending.ageTicks < CAST_TICKS) {
            return;
        }

        // An entity already held by another capture cannot be captured again.
        if (activeByTarget.containsKey(pending.targetId)) {
            cancelPending(pending, false);
            return;
        }

        // Chakra is charged only here, at the end of the wind-up; a failed payment just cancels
        // the cast, with no damage.
        if (!SkillEconomy.tryPay(caster, BASE_COST)) {
            cancelPending(pending, false);
            return;
        }

        // Removes by value so only this exact PendingCast is removed, then releases the caster's
        // movement lock before the capture begins.
        pendingByCaster.remove(pending.casterId, pending);
        NetworkHandler.send(caster, new S2CToggleMovementLock(false));

        Capture capture = new Capture(pending.level, pending.casterId, pending.targetId);
        activeByCaster.put(pending.casterId, capture);
        activeByTarget.put(pending.targetId, capture);
        // Both maps are filled before the target is locked, so the knockback and damage handlers
        // already see it as captured.
        lockTarget(target);
        updateVfx(caster, target, STAGE_COCOON);
    }

    /**
     * One tick of a capture: tracks the stage, pins the target, works on bystanders in the tornado
     * stage, and drains once every 20 ticks. Losing either entity ends the capture as not
     * completed, so no refund and no exhaustion.
     */
    private static void tickCapture(Capture capture) {
        ServerPlayer caster = capture.caster();
        LivingEntity target = capture.target();
        if (caster == null || !caster.m_6084_() || target == null || !target.m_6084_()) {
            finish(capture, false);
            return;
        }

        capture.ageTicks++;
        // The VFX packet is sent only when the stage changes, not every tick.
        int stage = stageForAge(capture.ageTicks);
        if (stage != capture.stage) {
            capture.stage = stage;
            updateVfx(caster, target, stage);
        }

        // The target is pinned every tick, on top of the speed root applied at capture.
        holdTarget(target);
        if (stage == STAGE_TORNADO || stage == STAGE_FINISH) {
            pullNearbyVictims(capture, caster, target);
        }

        // Drain once per second
        capture.drainTick++;
        // Example: drainTick reaches 20 on ticks 20, 40 … 120, so a full capture drains six times.
        if (capture.drainTick >= 20) {
            capture.drainTick = 0;
            drainOrDamage(capture, caster, target, true);
            if (stage == STAGE_TORNADO || stage == STAGE_FINISH) {
                drainNearbyVictims(capture, caster, target);
            }
            // A target killed by the drain damage ends the capture as completed, so the caster
            // still gets the refund.
            if (!target.m_6084_()) {
                finish(capture, true);
                return;
            }
        }

        // At ageTicks 120 the capture ends as completed.
        if (capture.ageTicks >= ACTIVE_TICKS) {
            finish(capture, true);
        }
    }

    /**
     * Maps capture age to a stage. Example: ticks 1–40 give COCOON, 41–120 give TORNADO, and 121
     * or more give FINISH.
     */
    private static int stageForAge(int ticks) {
        if (ticks > COCOON_TICKS + TORNADO_TICKS) {
            return STAGE_FINISH;
        }
        if (ticks > COCOON_TICKS) {
            return STAGE_TORNADO;
        }
        return STAGE_COCOON;
    }

    /**
     * Drains up to 50 chakra from the main target; only when nothing could be taken does it deal
     * 50 damage instead, which may kill when allowKill is true.
     */
    private static void drainOrDamage(Capture capture, ServerPlayer caster, LivingEntity target, boolean allowKill) {
        int drained = drainChakra(target, CHAKRA_DRAIN_PER_SEC);
        // Example: with 180 already stolen and 50 drained, stolenChakra becomes min(200, 230) =
        // 200.
        capture.stolenChakra = Math.min(MAX_RETURNABLE_DRAIN, capture.stolenChakra + drained);
        if (drained <= 0) {
            hurtTarget(caster, target, EMPTY_CHAKRA_DAMAGE_PER_SEC, allowKill);
        }
    }

    /**
     * Takes at most amount, never more than the entity has. It returns 0 for entities without the
     * stats capability or with no chakra left, and callers treat that 0 as the cue to deal damage.
     */
    private static int drainChakra(LivingEntity entity, int amount) {
        IPlayerStats stats = entity.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null || stats.getChakra() <= 0) {
            return 0;
        }

        int drained = Math.min(amount, stats.getChakra());
        stats.setChakra(stats.getChakra() - drained);
        stats.markDirty();
        return drained;
    }

    /**
     * Bystanders are drained like the target, but the fallback damage is non-lethal. Their chakra
     * counts toward the same 200 cap.
     */
    private static void drainNearbyVictims(Capture capture, ServerPlayer caster, LivingEntity target) {
        for (LivingEntity victim : tornadoVictims(capture, caster, target)) {
            int drained = drainChakra(victim, CHAKRA_DRAIN_PER_SEC);
            capture.stolenChakra = Math.min(MAX_RETURNABLE_DRAIN, capture.stolenChakra + drained);
            if (drained <= 0) {
                hurtTarget(caster, victim, EMPTY_CHAKRA_DAMAGE_PER_SEC, false);
            }
        }
    }

    /**
     * Draws bystanders toward a point one block above the target's position.
     */
    private static void pullNearbyVictims(Capture capture, ServerPlayer caster, LivingEntity target) {
        Vec3 center = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
        for (LivingEntity victim : tornadoVictims(capture, caster, target)) {
            Vec3 pull = center.m_82546_(victim.m_20182_());
            if (pull.m_82556_() < 1.0E-7) {
                continue;
            }
            Vec3 delta = pull.m_82541_().m_82490_(TORNADO_PULL);
            // Keeps 35% of the bystander's current velocity and adds a horizontal step of 0.22
            // toward the centre plus a fixed 0.1 upward, so victims spiral in instead of snapping
            // to the centre.
            victim.m_20256_(victim.m_20184_().m_82490_(0.35).m_82520_(delta.f_82479_, 0.1, delta.f_82481_));
            victim.f_19864_ = true;
        }
    }

    /**
     * The box reaches 4.5 horizontally and 8 vertically around the target, then the filter keeps
     * only entities within a distance of 4.5 of the target, leaving out the caster and the target.
     */
    private static List<LivingEntity> tornadoVictims(Capture capture, ServerPlayer caster, LivingEntity target) {
        AABB box = target.m_20191_().m_82377_(TORNADO_RADIUS, 8.0, TORNADO_RADIUS);
        return capture.level.m_6443_(LivingEntity.class, box, e -> e != caster
                && e != target
                && e.m_6084_()
                && e.m_20270_(target) <= TORNADO_RADIUS);
    }

    /**
     * Deals damage sourced from the caster. When allowKill is false, a hit that would leave 1 or
     * less health is reduced instead.
     */
    private static void hurtTarget(ServerPlayer caster, LivingEntity target, float amount, boolean allowKill) {
        // Non-lethal hits leave the target at 1 health
        if (!allowKill && target.m_21223_() <= amount + 1.0f) {
            // Example: health 30 and amount 50 gives 30 ≤ 51, so the hit deals 29 and leaves 1;
            // with health already at 1 no hit is dealt and health is set back to at least 1.
            if (target.m_21223_() > 1.0f) {
                target.m_6469_(caster.m_269291_().m_269104_(caster, caster), target.m_21223_() - 1.0f);
                target.f_19802_ = 0;
            }
            target.m_21153_(Math.max(1.0f, target.m_21223_()));
            return;
        }

        target.f_19802_ = 0;
        target.m_6469_(caster.m_269291_().m_269104_(caster, caster), amount);
        target.f_19802_ = 0;
    }

    /**
     * Ends a capture once, whether it completed, was interrupted, or lost an entity; completed
     * decides whether the caster gets the refund and exhaustion.
     */
    private static void finish(Capture capture, boolean completed) {
        // Removal by value makes a second call for the same capture return here, so unlock, refund
        // and exhaustion run only once.
        if (!activeByCaster.remove(capture.casterId, capture)) {
            return;
        }
        activeByTarget.remove(capture.targetId, capture);

        ServerPlayer caster = capture.caster();
        LivingEntity target = capture.target();
        // If the target is no longer in the capture's level, a player target is looked up
        // server-wide by UUID so its speed root and movement lock are still released.
        if (target == null) target = capture.level.m_7654_().m_6846_().m_11259_(capture.targetId);
        if (target != null) {
            unlockTarget(target);
            if (caster != null) {
                updateVfx(caster, target, completed ? STAGE_FINISH : STAGE_NONE);
            } else {
                // With no caster to reference, -1 is sent in the caster slot together with
                // STAGE_NONE.
                NetworkHandler.sendNearby(target, new S2CMushitatsumakiVfx(target.m_19879_(), -1, STAGE_NONE));
            }
        }

        // The refund and exhaustion need the caster still resolvable in the capture's level;
        // otherwise they are skipped.
        if (completed && caster != null) {
            returnChakra(caster, capture.stolenChakra);
            applyCasterExhaustion(caster);
        }
    }

    /**
     * Called when the caster is hurt before the FINISH stage: the target loses 100 chakra, takes
     * 30 damage that may kill it, and gets a 200-tick effect at amplifier 1. The capture then ends
     * without refund or exhaustion.
     */
    private static void interruptActive(Capture capture) {
        ServerPlayer caster = capture.caster();
        LivingEntity target = capture.target();
        if (caster != null && target != null && target.m_6084_()) {
            drainChakra(target, INTERRUPT_CHAKRA_LOSS);
            hurtTarget(caster, target, INTERRUPT_DAMAGE, true);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, RELEASE_SLOW_TICKS, 1));
        }
        finish(capture, false);
    }

    /**
     * Example: 200 stolen gives min(100, 100) = 100 back; 70 stolen gives 35. The caster's chakra
     * is capped at its maximum.
     */
    private static void returnChakra(ServerPlayer caster, int stolen) {
        int refund = Math.min(INTERRUPT_CHAKRA_LOSS, stolen / 2);
        if (refund <= 0) {
            return;
        }
        IPlayerStats stats = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) {
            return;
        }
        stats.setChakra(Math.min(stats.getChakra() + refund, stats.getMaxChakra()));
        stats.markDirty();
    }

    /**
     * Starts the cooldown both in the server data and on the client; with COOLDOWN_TICKS at 0 the
     * length passed is zero.
     */
    private static void startCooldown(ServerPlayer player) {
        SkillData skillData = SkillCapability.getOrNull(player);
        if (skillData != null) {
            skillData.startCd(ID, COOLDOWN_TICKS);
            NetworkHandler.send(player, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
        }
    }

    /**
     * Removes the wind-up at most once and releases the caster's movement lock, looking the caster
     * up server-wide if it has left the cast's level.
     */
    private static void cancelPending(PendingCast pending, boolean interrupted) {
        if (!pendingByCaster.remove(pending.casterId, pending)) {
            return;
        }
        ServerPlayer caster = pending.caster();
        if (caster == null) caster = pending.level.m_7654_().m_6846_().m_11259_(pending.casterId);
        if (caster != null) {
            NetworkHandler.send(caster, new S2CToggleMovementLock(false));
        }
    }

    /**
     * Sets 100 exhaustion ticks and multiplies movement speed by 0.85.
     */
    private static void applyCasterExhaustion(ServerPlayer caster) {
        caster.getPersistentData().m_128405_(CASTER_LOCK_TAG, EXHAUST_TICKS);
        AttributeInstance speed = caster.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // The old modifier is removed first, so a second exhaustion replaces the first instead
            // of adding the same UUID twice.
            speed.m_22120_(CASTER_EXHAUST_UUID);
            speed.m_22118_(new AttributeModifier(
                    CASTER_EXHAUST_UUID,
                    "mushitatsumaki_exhaustion",
                    -0.15,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Counts every online player's exhaustion down by one per tick across all levels.
     */
    private static void tickCasterExhaustion() {
        for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                int remaining = player.getPersistentData().m_128451_(CASTER_LOCK_TAG);
                // A count of zero or less also clears the modifier, so a player whose tag is gone
                // never keeps the slow.
                if (remaining <= 0) {
                    removeCasterExhaustion(player);
                    continue;
                }
                player.getPersistentData().m_128405_(CASTER_LOCK_TAG, remaining - 1);
                // Example: with 100 set, the count reaches 0 on the hundredth tick and the slow is
                // removed on that same tick.
                if (remaining == 1) {
                    removeCasterExhaustion(player);
                }
            }
        }
    }

    /**
     * Removes the tag and the speed modifier; each removal is a no-op when nothing is there.
     */
    private static void removeCasterExhaustion(ServerPlayer player) {
        if (player.getPersistentData().m_128441_(CASTER_LOCK_TAG)) {
            player.getPersistentData().m_128473_(CASTER_LOCK_TAG);
        }
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(CASTER_EXHAUST_UUID);
        }
    }

    /**
     * Dashing is blocked during exhaustion, during the caster's own wind-up, and while the player
     * is a captured target; it is not blocked for a caster during the capture itself.
     */
    public static boolean isDashBlocked(ServerPlayer player) {
        return player.getPersistentData().m_128451_(CASTER_LOCK_TAG) > 0
                || pendingByCaster.containsKey(player.m_20148_())
                || activeByTarget.containsKey(player.m_20148_());
    }

    /**
     * True for a caster in either phase, which lets canCast refuse overlapping casts.
     */
    public static boolean isActive(UUID casterId) {
        return pendingByCaster.containsKey(casterId) || activeByCaster.containsKey(casterId);
    }

    /**
     * True only for entities currently held as capture targets, not for casters.
     */
    public static boolean isTechniqueBlocked(UUID entityId) {
        return activeByTarget.containsKey(entityId);
    }

    /**
     * Picks from living entities within RANGE, preferring the one most closely in the look
     * direction. If none passes the LOOK_AIM_DOT threshold, it falls back to the nearest
     * candidate, and it returns null when there are none.
     */
    private static LivingEntity findTarget(ServerPlayer caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        List<LivingEntity> candidates = caster.m_9236_().m_6443_(LivingEntity.class,
                caster.m_20191_().m_82400_(RANGE),
                e -> e != caster && e.m_6084_() && caster.m_20270_(e) <= RANGE);

        // Prefer the entity closest to the look direction, else the nearest one
        LivingEntity best = null;
        // Starting from the threshold means only candidates whose dot product beats 0.965 can
        // become best.
        double bestDot = LOOK_AIM_DOT;
        for (LivingEntity candidate : candidates) {
            Vec3 to = candidate.m_146892_().m_82546_(eye);
            if (to.m_82556_() < 1.0E-7) {
                continue;
            }
            double dot = to.m_82541_().m_82526_(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = candidate;
            }
        }
        if (best != null) {
            return best;
        }
        // The fallback ignores direction entirely, so a cast can grab an entity behind the caster.
        return candidates.stream().min(Comparator.comparingDouble(caster::m_20270_)).orElse(null);
    }

    /**
     * Sends two bone-attached effects, one for each hand, to nearby clients for the given number
     * of ticks.
     */
    private static void playHandVfx(ServerPlayer caster, int ticks) {
        NetworkHandler.sendNearby(caster, new S2CStartBoneVfx(caster.m_19879_(),
                "aburame/aburame_hands", "Hand_L", ticks, 4f, new Vec3f(0f, 0.4f, 0f)));
        NetworkHandler.sendNearby(caster, new S2CStartBoneVfx(caster.m_19879_(),
                "aburame/aburame_hands", "Hand_R", ticks, 4f, new Vec3f(0f, 0.4f, 0f)));
    }

    /**
     * Broadcast around the target, since the effect is drawn around the captured entity.
     */
    private static void updateVfx(ServerPlayer caster, LivingEntity target, int stage) {
        NetworkHandler.sendNearby(target, new S2CMushitatsumakiVfx(target.m_19879_(), caster.m_19879_(), stage));
    }

    /**
     * Multiplying total speed by 1 + (−1.0) sets it to zero; the matching UUID is removed first so
     * the modifier is never added twice. Players also get the client movement lock.
     */
    private static void lockTarget(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(TARGET_ROOT_UUID);
            speed.m_22118_(new AttributeModifier(
                    TARGET_ROOT_UUID,
                    "mushitatsumaki_root",
                    -1.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (target instanceof ServerPlayer player) {
            NetworkHandler.send(player, new S2CToggleMovementLock(true));
        }
    }

    /**
     * Zeroes velocity and sets both flags every tick so the pinned position is pushed out again.
     */
    private static void holdTarget(LivingEntity target) {
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        target.f_19812_ = true;
    }

    /**
     * Undoes lockTarget: removes the root modifier and, for players, releases the client movement
     * lock.
     */
    private static void unlockTarget(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(TARGET_ROOT_UUID);
        }
        if (target instanceof ServerPlayer player) {
            NetworkHandler.send(player, new S2CToggleMovementLock(false));
        }
    }

    /**
     * Any damage to a caster cancels its wind-up; during a capture it interrupts the capture
     * unless the stage is FINISH.
     */
    @SubscribeEvent
    public static void onCasterHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer caster)) {
            return;
        }

        PendingCast pending = pendingByCaster.get(caster.m_20148_());
        if (pending != null) {
            cancelPending(pending, true);
            return;
        }

        Capture active = activeByCaster.get(caster.m_20148_());
        if (active != null && active.stage != STAGE_FINISH) {
            interruptActive(active);
        }
    }

    /**
     * Cancels damage whose attacker, or whose projectile's owner, is a captured target, so a bound
     * entity cannot fight back.
     */
    @SubscribeEvent
    public static void onCapturedTargetDealDamage(LivingHurtEvent event) {
        if (event.getSource().m_7639_() instanceof LivingEntity attacker
                && isTechniqueBlocked(attacker.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        if (event.getSource().m_7640_() instanceof Projectile projectile
                && projectile.m_19749_() instanceof LivingEntity owner
                && isTechniqueBlocked(owner.m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        // Captured targets ignore knockback, which keeps them pinned in place.
        if (activeByTarget.containsKey(event.getEntity().m_20148_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Holds only the level and UUIDs; both entities are looked up again on every call, and a null
     * lookup makes tickPending drop the cast.
     */
    private static final class PendingCast {
        private final ServerLevel level;
        private final UUID casterId;
        private final UUID targetId;
        private int ageTicks;

        private PendingCast(ServerLevel level, UUID casterId, UUID targetId) {
            this.level = level;
            this.casterId = casterId;
            this.targetId = targetId;
        }

        /**
         * Returns null if the entity is missing from this level or is not a ServerPlayer.
         */
        private ServerPlayer caster() {
            Entity entity = level.m_8791_(casterId);
            return entity instanceof ServerPlayer player ? player : null;
        }

        private LivingEntity target() {
            Entity entity = level.m_8791_(targetId);
            return entity instanceof LivingEntity living ? living : null;
        }
    }

    /**
     * Like PendingCast but with capture progress: age, the 20-tick drain counter, chakra stolen so
     * far, and the last stage sent to clients.
     */
    private static final class Capture {
        private final ServerLevel level;
        private final UUID casterId;
        private final UUID targetId;
        private int ageTicks;
        private int drainTick;
        private int stolenChakra;
        /**
         * Starts at COCOON so the first tick sends no duplicate VFX, since tickPending already
         * sent the COCOON stage.
         */
        private int stage = STAGE_COCOON;

        private Capture(ServerLevel level, UUID casterId, UUID targetId) {
            this.level = level;
            this.casterId = casterId;
            this.targetId = targetId;
        }

        private ServerPlayer caster() {
            Entity entity = level.m_8791_(casterId);
            return entity instanceof ServerPlayer player ? player : null;
        }

        private LivingEntity target() {
            Entity entity = level.m_8791_(targetId);
            return entity instanceof LivingEntity living ? living : null;
        }
    }
}

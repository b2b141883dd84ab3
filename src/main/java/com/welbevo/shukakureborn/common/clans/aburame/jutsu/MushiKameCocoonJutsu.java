/*
 * Runs a capture skill in which an Aburame caster wraps the living entity it aims at in a cocoon
 * that tightens as the capture ages. apply() picks a target, pays, and records a Capture in two
 * shared maps, one keyed by caster UUID and one by target UUID. The server tick handler then
 * advances every capture each tick: it sends stage visuals, slows the target and charges the
 * caster chakra, and at the full stage it drains the target's chakra and health into the caster.
 * finish() is the single exit; it removes the capture, hands the target to any other capture still
 * on it or clears the effects, and starts the caster's cooldown. Other code and the event handlers
 * read the target map to block techniques, dash breaks, knockback and outgoing damage by stage.
 */
package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CMushiKameCocoonVfx;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.utils.math.Vec3f;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MushiKameCocoonJutsu implements ISkill {

    /**
     * Key for the caster's cooldown in finish(), also returned by id().
     */
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "mushi_kame_cocoon_jutsu");

    /**
     * Stages follow capture age: loose at ages 1-9, tight from 10, wrap from 20, full from 30.
     * Stage 0 is sent to clients by finish() to clear the cocoon visuals, unless another capture
     * still holds the target.
     */
    private static final int STAGE_LOOSE = 1;
    private static final int STAGE_TIGHT = 2;
    private static final int STAGE_WRAP = 3;
    private static final int STAGE_FULL = 4;
    /**
     * canCast compares chakra to Chakra.costAfterIntellect of this value, while apply hands the
     * raw value to SkillEconomy.tryPay.
     */
    private static final int ACTIVATION_COST = 115;
    /**
     * Zero, so finish() starts and announces a cooldown of 0 ticks.
     */
    private static final int COOLDOWN_TICKS = 0;
    /**
     * Ticks per stage step, and also the interval between sustain charges in tickSustain.
     */
    private static final int STAGE_AGE_TICKS = 10;
    /**
     * Counted in full-stage ticks only; the full stage starts at age 30, so a capture that reaches
     * it ends by itself at age 129.
     */
    private static final int FULL_CAPTURE_TICKS = 100;
    /**
     * Consecutive ticks beyond RANGE allowed; any tick back in range resets the count.
     */
    private static final int OUT_OF_RANGE_LIMIT_TICKS = 40;
    private static final int DRAIN_TICKS = 20;
    private static final int TARGET_COCOON_HP_DAMAGE = 15;
    /**
     * Caps the chakra moved per drain pulse rather than per tick; a pulse fires every DRAIN_TICKS.
     */
    private static final int CASTER_REGEN_PER_TICK = TARGET_COCOON_HP_DAMAGE;
    /**
     * Float copy for the m_6469_ damage call.
     */
    private static final float TARGET_COCOON_HP_DAMAGE_F = TARGET_COCOON_HP_DAMAGE;

    private static final double RANGE = 20.0D;
    /**
     * findTarget needs a value above this threshold; entities not above it can only be picked by
     * the nearest-entity fallback.
     */
    private static final double LOOK_DOT = 0.965D;
    /**
     * One fixed UUID shared by every capture, so a target carries at most one cocoon slow and any
     * capture can remove it.
     */
    private static final UUID TARGET_SLOW_UUID = UUID.fromString("b9a3e9c1-cc16-4e9c-9d20-8c2ce6f0b35d");

    /**
     * One capture per caster. A target maps to the newest capture aimed at it, or to another
     * still-active one once that capture ends.
     */
    private static final Map<UUID, Capture> ACTIVE_BY_CASTER = new ConcurrentHashMap<>();
    /**
     * isTechniqueBlocked, tryBreakByDash and the event handlers read this map, so the stage they
     * see is that of the capture mapped here.
     */
    private static final Map<UUID, Capture> ACTIVE_BY_TARGET = new ConcurrentHashMap<>();

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int baseCost() {
        return ACTIVATION_COST;
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        boolean isAburame = player.getCapability(NinjaDataProvider.CAPABILITY)
                .map(ninja -> ninja.getClan() == Clan.ABURAME)
                .orElse(false);
        if (!isAburame) {
            return false;
        }
        // A caster holds at most one capture; a second cast is refused until finish() removes the
        // first.
        if (ACTIVE_BY_CASTER.containsKey(player.m_20148_())) {
            return false;
        }

        IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // A missing stats capability also refuses the cast.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, ACTIVATION_COST);
    }

    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        // The target is chosen before paying, so a cast with no target costs nothing.
        LivingEntity target = findTarget(player);
        if (target == null) {
            return;
        }

        if (!SkillEconomy.tryPay(player, ACTIVATION_COST)) {
            return;
        }

        Capture capture = new Capture(player.m_284548_(), player.m_20148_(), target.m_20148_());
        ACTIVE_BY_CASTER.put(player.m_20148_(), capture);
        // Replaces any capture another caster already has on this target; that older capture keeps
        // running under its own caster key.
        ACTIVE_BY_TARGET.put(target.m_20148_(), capture);

        playHandVfx(player);
        updateCocoonVfx(target, STAGE_LOOSE);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END || ACTIVE_BY_CASTER.isEmpty()) {
            return;
        }

        // Iterates a snapshot because finish() removes entries from the map during the loop.
        for (Capture capture : List.copyOf(ACTIVE_BY_CASTER.values())) {
            tickCapture(capture);
        }
    }

    private static void tickCapture(Capture capture) {
        ServerPlayer caster = capture.caster();
        LivingEntity target = capture.target();
        // Entities are looked up by UUID each tick; a missing caster or target, or one failing
        // m_6084_, ends the capture.
        if (caster == null || !caster.m_6084_() || target == null || !target.m_6084_()) {
            finish(capture, false);
            return;
        }

        double targetDistance = caster.m_20270_(target);
        // For example, 40 ticks in a row above 20.0 end the capture, and the age keeps rising in
        // the meantime.
        if (targetDistance > RANGE) {
            capture.outOfRangeTicks++;
            if (capture.outOfRangeTicks >= OUT_OF_RANGE_LIMIT_TICKS) {
                finish(capture, false);
                return;
            }
        } else {
            capture.outOfRangeTicks = 0;
        }

        // Age rises before the stage is recomputed, so the first tick gives age 1 and the step to
        // TIGHT happens on the tick that age reaches 10.
        capture.ageTicks++;
        int nextStage = stageForAge(capture.ageTicks);
        // Visuals and slow are sent only when the stage changes, not every tick.
        if (nextStage != capture.stage) {
            capture.stage = nextStage;
            updateCocoonVfx(target, capture.stage);
            applyTargetSlow(target, capture.stage);

            // Only player targets get a client movement lock; the flag tells finish() to release
            // it.
            if (capture.stage == STAGE_FULL && target instanceof ServerPlayer targetPlayer) {
                capture.movementLocked = true;
                NetworkHandler.send(targetPlayer, new S2CToggleMovementLock(true));
            }
        }

        // Stages below FULL cost the caster chakra; the FULL stage drains the target instead.
        if (capture.stage < STAGE_FULL) {
            tickSustain(capture, caster);
        } else {
            tickFullCocoon(capture, caster, target);
        }
    }

    /**
     * Checks the thresholds 30, 20 and 10 from the highest down; for example, age 25 gives
     * STAGE_WRAP.
     */
    private static int stageForAge(int ageTicks) {
        if (ageTicks >= STAGE_AGE_TICKS * 3) {
            return STAGE_FULL;
        }
        if (ageTicks >= STAGE_AGE_TICKS * 2) {
            return STAGE_WRAP;
        }
        if (ageTicks >= STAGE_AGE_TICKS) {
            return STAGE_TIGHT;
        }
        return STAGE_LOOSE;
    }

    /**
     * Charges the caster once every STAGE_AGE_TICKS calls, using the stage tickCapture has just
     * set. The charge at age 10 falls in TIGHT and costs 4; the one at age 20 falls in WRAP and
     * costs the default 5.
     */
    private static void tickSustain(Capture capture, ServerPlayer caster) {
        capture.sustainTick++;
        if (capture.sustainTick < STAGE_AGE_TICKS) {
            return;
        }
        capture.sustainTick = 0;

        int cost = switch (capture.stage) {
            case STAGE_LOOSE -> 3;
            case STAGE_TIGHT -> 4;
            default -> 5;
        };

        IPlayerStats stats = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Missing stats, or too little chakra for this charge, ends the capture without taking any
        // chakra.
        if (stats == null || stats.getChakra() < cost) {
            finish(capture, false);
            return;
        }

        stats.setChakra(stats.getChakra() - cost);
        stats.markDirty();
    }

    /**
     * Runs each tick once the stage is FULL and counts toward both the next drain pulse and the
     * end of the capture.
     */
    private static void tickFullCocoon(Capture capture, ServerPlayer caster, LivingEntity target) {
        capture.fullStageTicks++;

        target.m_20256_(Vec3.f_82478_);
        target.f_19812_ = true;
        target.f_19864_ = true;

        capture.drainTick++;
        if (capture.drainTick >= DRAIN_TICKS) {
            capture.drainTick = 0;
            drainChakraAndHealth(capture, caster, target);
        }

        // The drain check runs first, so the pulse at fullStageTicks 100 still lands: 5 pulses in
        // all, for up to 75 chakra and 75 damage.
        if (capture.fullStageTicks >= FULL_CAPTURE_TICKS) {
            finish(capture, true);
        }
    }

    /**
     * Moves up to 15 chakra from the target to the caster, then deals 15 damage. For example, a
     * target with 10 chakra gives 10 to the caster, drops to 0, takes the hit, and the capture
     * ends.
     */
    private static void drainChakraAndHealth(Capture capture, ServerPlayer caster, LivingEntity target) {
        int drained = 0;
        IPlayerStats targetStats = target.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (targetStats != null) {
            // A target that is already empty at the pulse ends the capture before any damage.
            if (targetStats.getChakra() <= 0) {
                finish(capture, true);
                return;
            }
            // Targets without the stats capability still take damage, but they give no chakra and
            // never end the capture through this method.
            drained = Math.min(CASTER_REGEN_PER_TICK, targetStats.getChakra());
            targetStats.setChakra(targetStats.getChakra() - drained);
            targetStats.markDirty();
        }

        if (drained > 0) {
            IPlayerStats casterStats = caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
            if (casterStats != null) {
                // Caster chakra is capped at its max, so drained chakra above the cap is lost.
                casterStats.setChakra(Math.min(casterStats.getChakra() + drained, casterStats.getMaxChakra()));
                casterStats.markDirty();
            }
        }

        // The damage source is built with the caster as both of its entity arguments.
        target.m_6469_(caster.m_269291_().m_269104_(caster, caster), TARGET_COCOON_HP_DAMAGE_F);
        // Reset hurt cooldown so the next drain pulse is not swallowed.
        target.f_19802_ = 0;

        if (targetStats != null && targetStats.getChakra() <= 0) {
            finish(capture, true);
        }
    }

    /**
     * Conditional removal makes a second call, or a call with a capture that is no longer mapped,
     * do nothing.
     */
    private static void finish(Capture capture, boolean chakraDrained) {
        if (!ACTIVE_BY_CASTER.remove(capture.casterId, capture)) {
            return;
        }
        // Removes the target entry only if it still points at this capture, so a newer capture's
        // entry stays in place.
        ACTIVE_BY_TARGET.remove(capture.targetId, capture);
        // If the entry is now absent, another capture on the same target is looked up; this
        // capture is already out of ACTIVE_BY_CASTER, so it cannot be found again. If the entry
        // was kept, remaining is that newer capture.
        Capture remaining = ACTIVE_BY_TARGET.computeIfAbsent(capture.targetId, MushiKameCocoonJutsu::otherCaptureOn);

        LivingEntity target = capture.target();
        if (target == null) {
            // Falls back to a second lookup by targetId when the level lookup finds no living
            // entity.
            target = capture.level.m_7654_().m_6846_().m_11259_(capture.targetId);
        }
        if (target != null) {
            // When another capture is still on the target, its stage decides the visuals and slow;
            // otherwise stage 0 and removal of the slow clear them.
            if (remaining != null) {
                updateCocoonVfx(target, remaining.stage);
                applyTargetSlow(target, remaining.stage);
            } else {
                updateCocoonVfx(target, 0);
                removeTargetSlow(target);
            }
            // Releases the lock only if this capture set it and no remaining capture has set its
            // own.
            if (capture.movementLocked && (remaining == null || !remaining.movementLocked)
                    && target instanceof ServerPlayer targetPlayer) {
                NetworkHandler.send(targetPlayer, new S2CToggleMovementLock(false));
            }
        }

        // A caster that cannot be found gets no cooldown.
        ServerPlayer caster = capture.caster();
        if (caster != null) {
            SkillData data = SkillCapability.getOrNull(caster);
            if (data != null) {
                data.startCd(ID, COOLDOWN_TICKS);
                NetworkHandler.send(caster, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
            }
        }
    }

    /**
     * Returns the first capture on targetId met in ACTIVE_BY_CASTER, or null, which makes
     * computeIfAbsent leave the entry absent.
     */
    private static Capture otherCaptureOn(UUID targetId) {
        for (Capture other : ACTIVE_BY_CASTER.values()) {
            if (other.targetId.equals(targetId)) {
                return other;
            }
        }
        return null;
    }

    public static boolean isActive(UUID casterUuid) {
        return ACTIVE_BY_CASTER.containsKey(casterUuid);
    }

    /**
     * True at WRAP and FULL, that is, once the capture mapped to this entity reaches age 20.
     */
    public static boolean isTechniqueBlocked(UUID entityUuid) {
        Capture capture = ACTIVE_BY_TARGET.get(entityUuid);
        return capture != null && capture.stage >= STAGE_WRAP;
    }

    public static boolean tryBreakByDash(ServerPlayer player) {
        Capture capture = ACTIVE_BY_TARGET.get(player.m_20148_());
        if (capture == null) {
            return false;
        }
        // A target can break free by dash only at LOOSE or TIGHT; the method returns true only
        // when it ended the capture.
        if (capture.stage <= STAGE_TIGHT) {
            finish(capture, false);
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        LivingEntity entity = event.getEntity();
        Capture capture = ACTIVE_BY_TARGET.get(entity.m_20148_());
        // Knockback is cancelled only at the full stage.
        if (capture != null && capture.stage >= STAGE_FULL) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onCapturedTargetDealDamage(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // Cancels damage whose m_7639_ entity is a fully captured living entity.
        if (attacker instanceof LivingEntity attackingEntity && isFullyCaptured(attackingEntity.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        Entity direct = event.getSource().m_7640_();
        // Also cancels damage dealt through a projectile whose m_19749_ owner is fully captured.
        if (direct instanceof Projectile projectile
                && projectile.m_19749_() instanceof LivingEntity projectileOwner
                && isFullyCaptured(projectileOwner.m_20148_())) {
            event.setCanceled(true);
        }
    }

    private static boolean isFullyCaptured(UUID entityUuid) {
        Capture capture = ACTIVE_BY_TARGET.get(entityUuid);
        return capture != null && capture.stage >= STAGE_FULL;
    }

    private static LivingEntity findTarget(ServerPlayer player) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();

        // Candidates are living entities other than the caster that lie inside the box grown by
        // RANGE, are within RANGE by m_20270_, and pass m_6084_.
        List<LivingEntity> entities = player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(RANGE),
                target -> target != player
                        && target.m_6084_()
                        && player.m_20270_(target) <= RANGE);

        LivingEntity best = null;
        // Starting at LOOK_DOT means only values above it can win; among those the highest wins,
        // and ties keep the earlier entity.
        double bestDot = LOOK_DOT;
        for (LivingEntity target : entities) {
            Vec3 toTarget = target.m_146892_().m_82546_(start);
            // Skips an offset whose m_82556_ result is near zero, so it is never normalised.
            if (toTarget.m_82556_() < 1.0E-7D) {
                continue;
            }
            double dot = toTarget.m_82541_().m_82526_(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = target;
            }
        }

        if (best != null) {
            return best;
        }

        // With nothing above the threshold, the nearest candidate is taken whatever its direction;
        // an empty list gives null.
        return entities.stream().min(Comparator.comparingDouble(player::m_20270_)).orElse(null);
    }

    private static void playHandVfx(ServerPlayer player) {
        NetworkHandler.sendNearby(player, new S2CStartBoneVfx(
                player.m_19879_(),
                "aburame/aburame_hands",
                "Hand_L",
                45,
                4.0F,
                new Vec3f(0.0F, 0.4F, 0.0F)));
        NetworkHandler.sendNearby(player, new S2CStartBoneVfx(
                player.m_19879_(),
                "aburame/aburame_hands",
                "Hand_R",
                45,
                4.0F,
                new Vec3f(0.0F, 0.4F, 0.0F)));
    }

    private static void updateCocoonVfx(LivingEntity target, int stage) {
        NetworkHandler.sendNearby(target, new S2CMushiKameCocoonVfx(target.m_19879_(), stage));
    }

    private static void applyTargetSlow(LivingEntity target, int stage) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }

        // The old modifier is removed first, so each stage's value replaces it rather than
        // stacking. With MULTIPLY_TOTAL, -0.30 leaves 70% of speed, -0.60 leaves 40% and -1.00
        // leaves 0; LOOSE and stage 0 only remove it.
        speed.m_22120_(TARGET_SLOW_UUID);
        double slow = switch (stage) {
            case STAGE_TIGHT -> -0.30D;
            case STAGE_WRAP -> -0.60D;
            case STAGE_FULL -> -1.00D;
            default -> 0.0D;
        };
        if (slow != 0.0D) {
            speed.m_22118_(new AttributeModifier(TARGET_SLOW_UUID, "mushi_kame_cocoon_slow", slow,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeTargetSlow(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(TARGET_SLOW_UUID);
        }
    }

    /**
     * Holds UUIDs and the level rather than entities, and resolves both entities anew through the
     * level on each call.
     */
    private static final class Capture {
        private final ServerLevel level;
        private final UUID casterId;
        private final UUID targetId;
        private int ageTicks;
        private int stage = STAGE_LOOSE;
        private int outOfRangeTicks;
        /**
         * sustainTick and drainTick count up to the next charge or pulse and reset to 0 when it
         * fires.
         */
        private int sustainTick;
        private int drainTick;
        private int fullStageTicks;
        /**
         * Set only when this capture sent the lock, so finish() knows it must release it.
         */
        private boolean movementLocked;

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

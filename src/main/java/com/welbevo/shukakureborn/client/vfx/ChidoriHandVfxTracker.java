/*
 * Keeps at most one Chidori particle emitter per living entity on the client, keyed by m_19879_ in
 * ACTIVE. start() plays the CHIDORI effect and attaches a pre-draw callback. That callback stops
 * the emitter once the owner fails m_6084_ or its source ChidoriActiveEntity turns invalid, and
 * otherwise places it beside the owner. updateFromEpicFightLayer instead pins the emitter to the
 * toolR joint and records the tick, which makes the callback's placement stand aside for two
 * ticks. stop() and clearAll() remove entries and stop emitters.
 */
package com.welbevo.shukakureborn.client.vfx;

import com.welbevo.shukakureborn.common.entity.jutsu.ChidoriActiveEntity;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.HashMap;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.gameasset.Armatures;

public final class ChidoriHandVfxTracker {
    private static final float SCALE = 0.5f;
    private static final Map<Integer, ActiveChidoriVfx> ACTIVE = new HashMap<>();

    private ChidoriHandVfxTracker() {
    }

    public static ParticleEmitter start(LivingEntity owner) {
        // A source id of −1 means there is no source entity, and isSourceActive then always
        // passes.
        return start(owner, -1);
    }

    public static ParticleEmitter start(LivingEntity owner, int sourceEntityId) {
        if (owner == null || !owner.m_9236_().f_46443_) return null;

        // A still-existing emitter is reused only for the same source while that source stays
        // valid; in any other case it is stopped and replaced.
        ActiveChidoriVfx existing = ACTIVE.get(owner.m_19879_());
        if (existing != null && existing.emitter().exists()) {
            if (existing.sourceEntityId() == sourceEntityId && isSourceActive(owner, sourceEntityId)) {
                return existing.emitter();
            }
            stop(owner, existing.emitter());
        }

        EffectDefinition def = EffectRegistry.get(ModEffeks.CHIDORI.effek);
        // Returns null when the effect is not registered, leaving no entry in ACTIVE.
        if (def == null) return null;

        ParticleEmitter emitter = def.play();
        emitter.setScale(SCALE, SCALE, SCALE);
        // The emitter starts at half the owner's m_20206_ above m_20186_ and stays there until the
        // first callback or layer update moves it.
        emitter.setPosition(
                (float) owner.m_20185_(),
                (float) (owner.m_20186_() + owner.m_20206_() * 0.5),
                (float) owner.m_20189_()
        );
        ACTIVE.put(owner.m_19879_(), new ActiveChidoriVfx(emitter, sourceEntityId));
        // Runs on every draw: the callback both ends the effect and, between Epic Fight updates,
        // repositions it.
        emitter.addPreDrawCallback((em, partialTicks) -> {
            if (!owner.m_6084_() || !isSourceActive(owner, sourceEntityId)) {
                stop(owner, em);
                return;
            }
            updateFallbackPosition(owner, em, partialTicks);
        });
        return emitter;
    }

    public static void stop(LivingEntity owner, Object fallbackEmitter) {
        ActiveChidoriVfx active = owner == null ? null : ACTIVE.remove(owner.m_19879_());
        ParticleEmitter emitter = active == null ? null : active.emitter();
        // The tracked emitter takes precedence; fallbackEmitter is stopped only when ACTIVE holds
        // nothing for this owner.
        if (emitter == null && fallbackEmitter instanceof ParticleEmitter fallback) emitter = fallback;
        if (emitter != null) emitter.stop();
    }

    public static void updateFromEpicFightLayer(
            AbstractClientPlayer player,
            AbstractClientPlayerPatch<AbstractClientPlayer> patch,
            OpenMatrix4f[] poses,
            float partialTicks
    ) {
        ActiveChidoriVfx active = ACTIVE.get(player.m_19879_());
        if (active == null) return;
        ParticleEmitter emitter = active.emitter();
        if (!emitter.exists() || !player.m_6084_()) {
            stop(player, emitter);
            return;
        }
        if (!isSourceActive(player, active.sourceEntityId())) {
            stop(player, emitter);
            return;
        }
        // When the armature or poses are missing, the emitter keeps its last position; the
        // validity checks above have still run.
        if (patch.getArmature() == null || poses == null) return;

        Joint toolR = patch.getArmature().searchJointByName(Armatures.BIPED.toolR.getName());
        // Returns quietly if the joint is absent or its id falls outside poses.
        if (toolR == null || toolR.getId() < 0 || toolR.getId() >= poses.length || poses[toolR.getId()] == null) return;

        OpenMatrix4f handMatrix = new OpenMatrix4f(poses[toolR.getId()]);
        // The body rotation is interpolated between f_20884_ and f_20883_, and the pose is rotated
        // about the Y axis by −(bodyRot + 180)° so that joint offsets follow the body's facing.
        float bodyRot = player.f_20884_ + (player.f_20883_ - player.f_20884_) * partialTicks;
        OpenMatrix4f.mul(
                new OpenMatrix4f().rotate(-(float) Math.toRadians(bodyRot + 180.0F), new Vec3f(0, 1, 0)),
                handMatrix,
                handMatrix
        );

        // The joint translation (m30, m31, m32) is added to the owner's position, interpolated
        // between f_19854_… and the current values, to place the emitter for this frame.
        Vec3 pos = new Vec3(
                handMatrix.m30 + (player.f_19854_ + (player.m_20185_() - player.f_19854_) * partialTicks),
                handMatrix.m31 + (player.f_19855_ + (player.m_20186_() - player.f_19855_) * partialTicks),
                handMatrix.m32 + (player.f_19856_ + (player.m_20189_() - player.f_19856_) * partialTicks)
        );
        emitter.setPosition((float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_);
        // Stores f_19797_ so that updateFallbackPosition stands aside while this path keeps
        // running.
        active.markEpicFightUpdated(player.f_19797_);
    }

    public static void clearAll() {
        // Stops every emitter before clearing, so none keeps playing without an entry in ACTIVE.
        ACTIVE.values().forEach(active -> active.emitter().stop());
        ACTIVE.clear();
    }

    private static boolean isSourceActive(LivingEntity owner, int sourceEntityId) {
        if (sourceEntityId < 0) return true;
        Entity source = owner.m_9236_().m_6815_(sourceEntityId);
        // The source is invalid if the id no longer resolves to a ChidoriActiveEntity, if that
        // entity fails m_6084_, if it is still charging, or if it belongs to another entity.
        if (!(source instanceof ChidoriActiveEntity chidori) || !chidori.m_6084_() || chidori.isCharging()) return false;
        LivingEntity sourceOwner = chidori.getOwner();
        return sourceOwner != null && sourceOwner.m_19879_() == owner.m_19879_();
    }

    private static void updateFallbackPosition(LivingEntity owner, ParticleEmitter emitter, float partialTicks) {
        ActiveChidoriVfx active = ACTIVE.get(owner.m_19879_());
        // The tick is cast to long because subtracting the initial Integer.MIN_VALUE would
        // overflow an int; with the cast the gap is huge and the fallback runs. Example: tick 100
        // with a last update at 98 gives a gap of 2, so the fallback is skipped.
        if (active != null && (long) owner.f_19797_ - active.lastEpicFightUpdateTick() <= 2) return;

        double x = owner.f_19854_ + (owner.m_20185_() - owner.f_19854_) * partialTicks;
        double y = owner.f_19855_ + (owner.m_20186_() - owner.f_19855_) * partialTicks + owner.m_20206_() * 0.6;
        double z = owner.f_19856_ + (owner.m_20189_() - owner.f_19856_) * partialTicks;
        Vec3 look = owner.m_20154_();
        // (−look.f_82481_, 0, look.f_82479_) is horizontal and perpendicular to look, and serves
        // as the sideways axis.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        // When look has almost no f_82479_ or f_82481_ part, this vector is near zero, so the
        // fixed (1, 0, 0) replaces it before m_82541_ and m_82490_ are applied.
        if (right.m_82556_() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        // m_82490_ is given 0.35 for the sideways vector and 0.45 for look. Only a quarter of
        // forward's vertical part is used, on top of 0.6 of m_20206_ above the interpolated
        // position.
        right = right.m_82541_().m_82490_(0.35);
        Vec3 forward = look.m_82541_().m_82490_(0.45);
        emitter.setPosition(
                (float) (x + right.f_82479_ + forward.f_82479_),
                (float) (y + forward.f_82480_ * 0.25),
                (float) (z + right.f_82481_ + forward.f_82481_)
        );
    }

    private static final class ActiveChidoriVfx {
        private final ParticleEmitter emitter;
        private final int sourceEntityId;
        /**
         * Integer.MIN_VALUE marks that no Epic Fight update has happened yet.
         */
        private int lastEpicFightUpdateTick = Integer.MIN_VALUE;

        private ActiveChidoriVfx(ParticleEmitter emitter, int sourceEntityId) {
            this.emitter = emitter;
            this.sourceEntityId = sourceEntityId;
        }

        private ParticleEmitter emitter() {
            return emitter;
        }

        private int sourceEntityId() {
            return sourceEntityId;
        }

        private int lastEpicFightUpdateTick() {
            return lastEpicFightUpdateTick;
        }

        private void markEpicFightUpdated(int tick) {
            lastEpicFightUpdateTick = tick;
        }
    }
}

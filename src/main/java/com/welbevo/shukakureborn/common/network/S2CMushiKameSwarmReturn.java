/*
 * Ends a bug-swarm effect and shows the bugs flying back to the caster. handle queues handleClient
 * on the client, which stops the target's swarm, sprays 32 KIKAI_BUG particles from the target
 * toward the caster, then plays the ABURAME_ON_PLAYER effect on the caster. playCasterReturnVfx
 * registers a draw callback that keeps the emitter following the caster through
 * updateEmitterPosition until a tick deadline passes or the caster check fails.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.aburame.KikaiSwarmVfxTracker;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.Random;
import java.util.function.Supplier;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: one-shot VFX for the swarm return.
 * Client stops the swarm on the target, trails swarm particles from target -> caster, then plays caster return VFX.
 */
public record S2CMushiKameSwarmReturn(int targetEntityId, int casterId) {
    /**
     * Added to the value of caster.m_9236_().m_46467_() to set the point at which the return
     * effect stops.
     */
    private static final int CASTER_RETURN_VFX_TICKS = 40; // 2 seconds

    public static void encode(S2CMushiKameSwarmReturn msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.targetEntityId);
        buf.m_130130_(msg.casterId);
    }

    public static S2CMushiKameSwarmReturn decode(FriendlyByteBuf buf) {
        return new S2CMushiKameSwarmReturn(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(S2CMushiKameSwarmReturn msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> handleClient(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static void handleClient(S2CMushiKameSwarmReturn msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The swarm is stopped before the entity lookups. It therefore ends even when the caster
        // or target is missing or not a LivingEntity, in which case nothing else is shown.
        KikaiSwarmVfxTracker.stopSwarm(msg.targetEntityId);
        Entity casterEntity = mc.f_91073_.m_6815_(msg.casterId);
        if (!(casterEntity instanceof LivingEntity)) return;
        LivingEntity caster = (LivingEntity) casterEntity;
        Entity targetEntity = mc.f_91073_.m_6815_(msg.targetEntityId);
        if (targetEntity instanceof LivingEntity) {
            LivingEntity tgt = (LivingEntity) targetEntity;
            Vec3 from = tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0);
            Vec3 to = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
            Vec3 dir = to.m_82546_(from).m_82541_();
            double dist = from.m_82554_(to);
            // Speed is dist/22 clamped to 0.22..0.55. At dist 2 it is 0.22, at dist 11 it is 0.5,
            // and at dist 22 or more it is 0.55.
            double speed = Math.min(0.55, Math.max(0.22, dist / 22.0));
            Random rng = new Random();
            for (int i = 0; i < 32; i++) {
                // Each particle moves along the shared direction times speed, plus random jitter
                // of up to ±0.045 on x and z and ±0.035 on y. It starts within ±0.2 of from on
                // each axis.
                double vx = dir.f_82479_ * speed + (rng.nextDouble() - 0.5) * 0.09;
                double vy = dir.f_82480_ * speed + (rng.nextDouble() - 0.5) * 0.07;
                double vz = dir.f_82481_ * speed + (rng.nextDouble() - 0.5) * 0.09;
                mc.f_91073_.m_7106_(ParticleRegistry.KIKAI_BUG.get(),
                        from.f_82479_ + (rng.nextDouble() - 0.5) * 0.4,
                        from.f_82480_ + (rng.nextDouble() - 0.5) * 0.4,
                        from.f_82481_ + (rng.nextDouble() - 0.5) * 0.4,
                        vx, vy, vz);
            }
            // Play caster return VFX
            playCasterReturnVfx(caster);
        }
    }

    /**
     * Plays the caster return VFX (ABURAME_ON_PLAYER effect)
     */
    private static void playCasterReturnVfx(LivingEntity caster) {
            // Any exception while looking up, playing or setting up the emitter is discarded, so a
            // failed effect does not escape into the packet handler.
            try {
            EffectDefinition def = EffectRegistry.get(ModEffeks.ABURAME_ON_PLAYER.effek);
            if (def == null) return;
            ParticleEmitter emitter = def.play();
            emitter.setScale(1.0f, 1.0f, 1.0f);
            float yOffset = caster.m_20206_() * 0.5f;
            long stopAtGameTime = caster.m_9236_().m_46467_() + CASTER_RETURN_VFX_TICKS;
            
            // Setting the position once with partialTick 0 places the emitter before its first
            // draw callback runs.
            updateEmitterPosition(caster, emitter, yOffset, 0);

            emitter.addPreDrawCallback((em, partialTick) -> {
                // This check runs on every draw. When caster.m_6084_() is false or the deadline is
                // reached, it stops the emitter; otherwise it moves the emitter using this frame's
                // partialTick.
                boolean shouldStop = !caster.m_6084_() || caster.m_9236_().m_46467_() >= stopAtGameTime;
                if (shouldStop) {
                    em.stop();
                } else {
                    updateEmitterPosition(caster, em, yOffset, partialTick);
                }
            });

        } catch (Exception ignored) {}
    }

    /**
     * Interpolates and updates the emitter position based on caster movement.
     */
    private static void updateEmitterPosition(LivingEntity caster, ParticleEmitter emitter, float yOffset, float partialTick) {
        emitter.setPosition(
            (float) Mth.m_14139_(partialTick, caster.f_19790_, caster.m_20185_()),
            (float) Mth.m_14139_(partialTick, caster.f_19791_, caster.m_20186_()) + yOffset,
            (float) Mth.m_14139_(partialTick, caster.f_19792_, caster.m_20189_())
        );
    }
}

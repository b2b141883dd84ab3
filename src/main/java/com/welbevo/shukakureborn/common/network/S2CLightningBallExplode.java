/*
 * Tells clients to show a lightning-ball explosion at one point. The three double coordinates are
 * written and read in x, y, z order, and handle queues ClientHandler.handle on the client dist.
 * That method triggers the screen flash, spawns one vanilla particle with zero velocity and, if
 * the impact effect is registered, plays it at the point until a wall-clock limit runs out.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.fx.LightningFlashOverlay;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.function.Supplier;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CLightningBallExplode {
    private final double x, y, z;

    public S2CLightningBallExplode(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(S2CLightningBallExplode msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static S2CLightningBallExplode decode(FriendlyByteBuf buf) {
        return new S2CLightningBallExplode(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(S2CLightningBallExplode msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(msg)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Nested class keeps the client-only references (Minecraft) out of
     * the packet class itself.
     */
    private static class ClientHandler {
        public static void handle(S2CLightningBallExplode msg) {
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            // With no client level loaded nothing is shown, not even the flash overlay.
            if (level == null) return;

            LightningFlashOverlay.trigger();

            // Vanilla explosion particle
            level.m_7106_(ParticleTypes.f_123747_, msg.x, msg.y, msg.z, 0, 0, 0);

            // Effekseer impact
            EffectDefinition def = EffectRegistry.get(ModEffeks.RIVOK_IMPACT.effek);
            // A missing effect definition skips only the Effekseer impact; the flash and vanilla
            // particle above have already run.
            if (def != null) {
                ParticleEmitter emitter = def.play();
                emitter.setScale(5.0f, 5.0f, 5.0f);
                // Coordinates are narrowed to float for the emitter, so very large positions lose
                // precision.
                emitter.setPosition((float) msg.x, (float) msg.y, (float) msg.z);

                // The limit is 5000 ms of real time, checked inside the pre-draw callback. The
                // emitter therefore stops on the first draw after the deadline, not exactly at it.
                long stopAt = System.currentTimeMillis() + 5000L;
                emitter.addPreDrawCallback((em, pt) -> {
                    if (System.currentTimeMillis() > stopAt) em.stop();
                });
            }
        }
    }
}

/*
 * Server message carrying a position, a yaw and a scale for the wind-hit effect. The client spawns
 * one WIND_HIT particle at the point the server chose.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: play the wind-hit effect at a point, turned by yaw and scaled. */
public class S2CPlayWindHitVfx {
    private final double x, y, z;
    private final float yaw, scale;

    public S2CPlayWindHitVfx(double x, double y, double z, float yaw, float scale) {
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.scale = scale;
    }

    public static void encode(S2CPlayWindHitVfx msg, FriendlyByteBuf buf) {
        // The field order x, y, z, yaw, scale must match the read order in decode, because the
        // buffer has no field tags.
        buf.writeDouble(msg.x); buf.writeDouble(msg.y); buf.writeDouble(msg.z);
        buf.writeFloat(msg.yaw); buf.writeFloat(msg.scale);
    }

    public static S2CPlayWindHitVfx decode(FriendlyByteBuf buf) {
        return new S2CPlayWindHitVfx(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat());
    }

    /**
     * Spawning is deferred to the main thread and limited to the client distribution, where
     * Minecraft and ClientLevel exist.
     */
    public static void handle(S2CPlayWindHitVfx msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // The level is null while no world is loaded, and then the message is silently
            // dropped.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // WindHitAaaParticle reads the yaw and scale from the first two speed arguments.
            if (level != null) level.m_7106_(ParticleRegistry.WIND_HIT.get(), msg.x, msg.y, msg.z, msg.yaw, msg.scale, 0.0);
        }));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Starts the bug-swarm effect on one target. The entity id is the only field, written with
 * m_130130_ and read with m_130242_, and handle queues KikaiSwarmVfxTracker.startSwarm on the
 * client dist only. S2CMushiKameSwarmReturn calls stopSwarm on the same tracker.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.aburame.KikaiSwarmVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: starts the swarm VFX on a target entity.
 */
public record S2CMushiKameSwarmVfx(int targetEntityId) {
    public static void encode(S2CMushiKameSwarmVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.targetEntityId);
    }

    public static S2CMushiKameSwarmVfx decode(FriendlyByteBuf buf) {
        return new S2CMushiKameSwarmVfx(buf.m_130242_());
    }

    public static void handle(S2CMushiKameSwarmVfx msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                KikaiSwarmVfxTracker.startSwarm(msg.targetEntityId)));
        ctx.get().setPacketHandled(true);
    }
}

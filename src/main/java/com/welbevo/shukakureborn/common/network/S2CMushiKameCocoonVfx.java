/*
 * Forwards a cocoon stage for a target entity to the client tracker. encode writes the id and then
 * the stage with m_130130_, decode reads them back in the same order with m_130242_, and handle
 * queues MushiKameCocoonVfxTracker.setStage on the client dist only.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.aburame.MushiKameCocoonVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: cocoon VFX stage update for a target entity.
 */
public record S2CMushiKameCocoonVfx(int targetEntityId, int stage) {
    public static void encode(S2CMushiKameCocoonVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.targetEntityId);
        buf.m_130130_(msg.stage);
    }

    public static S2CMushiKameCocoonVfx decode(FriendlyByteBuf buf) {
        return new S2CMushiKameCocoonVfx(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(S2CMushiKameCocoonVfx msg, Supplier<NetworkEvent.Context> ctx) {
        // The stage is not checked here; whatever the server sent is passed on.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MushiKameCocoonVfxTracker.setStage(msg.targetEntityId, msg.stage)));
        ctx.get().setPacketHandled(true);
    }
}

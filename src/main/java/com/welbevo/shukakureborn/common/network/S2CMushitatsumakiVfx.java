/*
 * Sends a Mushitatsumaki effect stage for a target and its caster to the client. The three values
 * are written in target, caster, stage order and read back in that same order. handle passes them
 * to MushitatsumakiVfxTracker.setStage on the client dist only.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.aburame.MushitatsumakiVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CMushitatsumakiVfx(int targetEntityId, int casterEntityId, int stage) {
    public static void encode(S2CMushitatsumakiVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.targetEntityId);
        buf.m_130130_(msg.casterEntityId);
        buf.m_130130_(msg.stage);
    }

    public static S2CMushitatsumakiVfx decode(FriendlyByteBuf buf) {
        return new S2CMushitatsumakiVfx(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(S2CMushitatsumakiVfx msg, Supplier<NetworkEvent.Context> ctx) {
        // All three values reach the tracker unchecked, including entity ids that may not exist on
        // the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MushitatsumakiVfxTracker.setStage(msg.targetEntityId, msg.casterEntityId, msg.stage)));
        ctx.get().setPacketHandled(true);
    }
}

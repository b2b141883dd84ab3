/*
 * Starts a timed poison effect on one entity on the client. The server builds the message from an
 * entity id and a length in ticks. encode writes those two values in that order, decode reads them
 * back the same way, and handle forwards them to RinkaichuPoisonVfxTracker.start on the main
 * thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.aburame.RinkaichuPoisonVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CRinkaichuPoisonVfx {

    private final int entityId;
    private final int durationTicks;

    public S2CRinkaichuPoisonVfx(int entityId, int durationTicks) {
        this.entityId = entityId;
        this.durationTicks = durationTicks;
    }

    // Encode (skrive til buff)
    public static void encode(S2CRinkaichuPoisonVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130130_(msg.durationTicks);
    }

    // Decode (lese fra buff)
    public static S2CRinkaichuPoisonVfx decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first read fills entityId and the second
        // fills durationTicks, matching encode.
        return new S2CRinkaichuPoisonVfx(buf.m_130242_(), buf.m_130242_());
    }

    // Handle (client-side)
    public static void handle(S2CRinkaichuPoisonVfx msg, Supplier<NetworkEvent.Context> ctx) {
        // Kjører på klient tråden
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            RinkaichuPoisonVfxTracker.start(msg.entityId, msg.durationTicks);
        }));
        ctx.get().setPacketHandled(true);
    }
}

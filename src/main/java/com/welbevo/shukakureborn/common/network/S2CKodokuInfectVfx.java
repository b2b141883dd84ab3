/*
 * Turns the Kodoku infection effect on or off for one entity on the client. The server sends the
 * entity id and a flag. handle calls KodokuVfxTracker.start when the flag is set and stop when it
 * is clear, on the main thread and only on a client.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.aburame.KodokuVfxTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CKodokuInfectVfx {
    private final int entityId;
    private final boolean active;

    public S2CKodokuInfectVfx(int entityId, boolean active) {
        this.entityId = entityId;
        this.active   = active;
    }

    public static void encode(S2CKodokuInfectVfx msg, FriendlyByteBuf buf) {
        // decode reads the id back with m_130242_ and then reads the boolean, so these two calls
        // must stay paired and in this order.
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.active);
    }

    public static S2CKodokuInfectVfx decode(FriendlyByteBuf buf) {
        return new S2CKodokuInfectVfx(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(S2CKodokuInfectVfx msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT, () -> () -> {
                            if (msg.active) {
                                KodokuVfxTracker.start(msg.entityId);
                            } else {
                                KodokuVfxTracker.stop(msg.entityId);
                            }
                        })
        );
        ctx.get().setPacketHandled(true);
    }
}

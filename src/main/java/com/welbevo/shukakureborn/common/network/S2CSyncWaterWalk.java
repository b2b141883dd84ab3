/*
 * Sends a single on/off water-walk flag from the server to the client. On the client main thread
 * the handler passes the flag to ClientWaterWalkState.set, which holds the state the client reads.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.waterwalk.ClientWaterWalkState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CSyncWaterWalk(boolean active) {
    public static void encode(S2CSyncWaterWalk msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }
    public static S2CSyncWaterWalk decode(FriendlyByteBuf buf) {
        return new S2CSyncWaterWalk(buf.readBoolean());
    }
    public static void handle(S2CSyncWaterWalk msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued and limited to the client side. setPacketHandled below runs before
        // the state actually changes.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientWaterWalkState.set(msg.active))
        );
        ctx.get().setPacketHandled(true);
    }
}

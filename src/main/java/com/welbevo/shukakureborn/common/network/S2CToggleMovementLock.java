/*
 * Tells the client whether its movement lock is on. One boolean is written and read back in the
 * same position. The handler forwards it to MovementLockHandler.setLocked, which holds the lock
 * state on the client.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.input.MovementLockHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CToggleMovementLock(boolean locked) {

    // Encoder
    public static void encode(S2CToggleMovementLock msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.locked);
    }

    // Decoder
    public static S2CToggleMovementLock decode(FriendlyByteBuf buf) {
        return new S2CToggleMovementLock(buf.readBoolean());
    }

    // Handler
    public static void handle(S2CToggleMovementLock msg, Supplier<NetworkEvent.Context> ctx) {
        // The lock is applied later, on the client main thread, and only when running on the
        // client side.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> MovementLockHandler.setLocked(msg.locked)
                )
        );
        // The packet is marked handled right after queueing, so the lock change may not have
        // happened yet at this point.
        ctx.get().setPacketHandled(true);
    }
}

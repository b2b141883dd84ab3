/*
 * Syncs a wind ammo count to the client as one int. The handler writes that int into the local
 * player's persistent data on the client main thread. Encode and decode each touch a single int,
 * so they must stay in step.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CSyncWindAmmo(int count) {

    public static void encode(S2CSyncWindAmmo msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.count);
    }

    public static S2CSyncWindAmmo decode(FriendlyByteBuf buf) {
        return new S2CSyncWindAmmo(buf.readInt());
    }

    public static void handle(S2CSyncWindAmmo msg, Supplier<NetworkEvent.Context> ctx) {
        // unsafeRunWhenOn keeps the client-only Minecraft lookup from running on a server
        // distribution.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // update local player's persistent data
            if (Minecraft.m_91087_().f_91074_ != null) {
                // The count goes under sr_wind_ammo. If the local player is not yet present, the
                // packet is dropped and the value is not retried.
                Minecraft.m_91087_().f_91074_.getPersistentData().m_128405_("sr_wind_ammo", msg.count);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

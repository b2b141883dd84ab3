/*
 * Copies a stone-ammo count from the server into the client player's persistent data under the key
 * "sr_stone_ammo". The count travels as one fixed-width int, written by encode and read back by
 * decode.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CSyncStoneAmmo(int count) {

    public static void encode(S2CSyncStoneAmmo msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.count);
    }

    public static S2CSyncStoneAmmo decode(FriendlyByteBuf buf) {
        return new S2CSyncStoneAmmo(buf.readInt());
    }

    public static void handle(S2CSyncStoneAmmo msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // If there is no local player yet, the count is dropped and not stored for a later
            // update.
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.getPersistentData().m_128405_("sr_stone_ammo", msg.count);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

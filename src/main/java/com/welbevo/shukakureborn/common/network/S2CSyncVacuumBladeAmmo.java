/*
 * Carries an ammo count from the server to the client and stores it on the local player. encode
 * writes exactly one int and decode reads exactly one int, so the two must change together. handle
 * queues the store onto the client main thread and marks the packet handled at once.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CSyncVacuumBladeAmmo(int count) {
    public static void encode(S2CSyncVacuumBladeAmmo msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.count);
    }

    public static S2CSyncVacuumBladeAmmo decode(FriendlyByteBuf buf) {
        return new S2CSyncVacuumBladeAmmo(buf.readInt());
    }

    public static void handle(S2CSyncVacuumBladeAmmo msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the body only on the client distribution, so the Minecraft client
        // classes inside it are never touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // update local player's persistent data
            if (Minecraft.m_91087_().f_91074_ != null) {
                // The count is stored under the key sr_vacuum_blade_ammo. Code that reads that key
                // sees the new value only after this queued task has run.
                Minecraft.m_91087_().f_91074_.getPersistentData().m_128405_("sr_vacuum_blade_ammo", msg.count);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

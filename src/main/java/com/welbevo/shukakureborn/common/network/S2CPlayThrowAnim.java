/*
 * A server-to-client message that carries one entity id. decode reads back exactly what encode
 * wrote. On the client only, handle resolves the id through the f_91073_ field of the Minecraft
 * instance and starts the throw animation on that entity through ThrowAnimClient.play.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.anim.ThrowAnimClient;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CPlayThrowAnim(int entityId) {

    public static void encode(S2CPlayThrowAnim m, FriendlyByteBuf buf) {
        buf.m_130130_(m.entityId);
    }

    public static S2CPlayThrowAnim decode(FriendlyByteBuf buf) {
        return new S2CPlayThrowAnim(buf.m_130242_());
    }

    public static void handle(S2CPlayThrowAnim m, Supplier<NetworkEvent.Context> ctx) {
        // Work is queued instead of run on the network thread so the entity lookup happens on the
        // main thread, and DistExecutor confines the client-only calls to the client side.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;

            Entity e = mc.f_91073_.m_6815_(m.entityId());
            // An id with no matching entity on this client plays nothing and raises no error.
            if (e != null) {
                ThrowAnimClient.play(e);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

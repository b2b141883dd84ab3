/*
 * Request with no payload that makes the server send the sender its own NinjaData. The reply is an
 * S2CPacketSyncNinjaData tagged with the player's m_19879_ id and m_20148_ UUID.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SPacketRequestNinjaData {

    public C2SPacketRequestNinjaData() {}

    /**
     * Writes nothing because the message has no fields, so decode reads nothing.
     */
    public static void encode(C2SPacketRequestNinjaData msg, FriendlyByteBuf buf) {

    }

    public static C2SPacketRequestNinjaData decode(FriendlyByteBuf buf) {
        return new C2SPacketRequestNinjaData();
    }

    public static void handle(C2SPacketRequestNinjaData msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read before queuing and captured by the lambda. If the sender is null, no
        // reply is sent.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null) {
                player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(given -> {
                    NinjaData cap = (NinjaData) given;
                    NetworkHandler.send(player, new S2CPacketSyncNinjaData(player.m_19879_(), player.m_20148_(), cap));
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

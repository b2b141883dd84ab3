/*
 * Client request that names a shadow kunai by entity id. The server passes the id and the sending
 * player to KagemaneShurikenNoJutsu.tryRemoveKunai, which decides whether the kunai is removed.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneShurikenNoJutsu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SRemoveShadowKunai {
    /**
     * The entity id exactly as the client sent it, carried as a 4-byte int.
     */
    private final int kunaiEntityId;

    public C2SRemoveShadowKunai(int kunaiEntityId) {
        this.kunaiEntityId = kunaiEntityId;
    }

    public static void encode(C2SRemoveShadowKunai m, FriendlyByteBuf buf) {
        buf.writeInt(m.kunaiEntityId);
    }

    public static C2SRemoveShadowKunai decode(FriendlyByteBuf buf) {
        return new C2SRemoveShadowKunai(buf.readInt());
    }

    public static void handle(C2SRemoveShadowKunai m, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the server thread. Nothing happens when there is no sender player.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                KagemaneShurikenNoJutsu.tryRemoveKunai(p, m.kunaiEntityId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Client-to-server message that carries one integer key code. On the server, the code and the
 * sending player are passed to KagemaneShurikenNoJutsu.onResistKey, and that method decides what
 * the key does.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneShurikenNoJutsu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SShadowKunaiResistKey {
    /**
     * Read and written as a plain 4-byte int; its value is not checked here.
     */
    private final int keyCode;

    public C2SShadowKunaiResistKey(int keyCode) {
        this.keyCode = keyCode;
    }

    public static void encode(C2SShadowKunaiResistKey m, FriendlyByteBuf buf) {
        buf.writeInt(m.keyCode);
    }

    public static C2SShadowKunaiResistKey decode(FriendlyByteBuf buf) {
        return new C2SShadowKunaiResistKey(buf.readInt());
    }

    public static void handle(C2SShadowKunaiResistKey m, Supplier<NetworkEvent.Context> ctx) {
        // Queued work runs on the server thread rather than the network thread. A packet with no
        // sender player is dropped without effect.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                KagemaneShurikenNoJutsu.onResistKey(p, m.keyCode);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

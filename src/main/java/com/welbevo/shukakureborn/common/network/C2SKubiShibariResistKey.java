/*
 * Client-to-server message that carries one integer key code. On the server, the code and the
 * sending player are passed to KageKubiShibariJutsu.onResistKey, and that method decides what the
 * key does.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageKubiShibariJutsu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SKubiShibariResistKey {

    /**
     * Read and written as a plain 4-byte int; its value is not checked here.
     */
    private final int keyCode;

    public C2SKubiShibariResistKey(int keyCode) {
        this.keyCode = keyCode;
    }

    public static void encode(C2SKubiShibariResistKey m, FriendlyByteBuf buf) {
        buf.writeInt(m.keyCode);
    }

    public static C2SKubiShibariResistKey decode(FriendlyByteBuf buf) {
        return new C2SKubiShibariResistKey(buf.readInt());
    }

    public static void handle(C2SKubiShibariResistKey m, Supplier<NetworkEvent.Context> ctx) {
        // Queued work runs on the server thread rather than the network thread. A packet with no
        // sender player is dropped without effect.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                KageKubiShibariJutsu.onResistKey(p, m.keyCode);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

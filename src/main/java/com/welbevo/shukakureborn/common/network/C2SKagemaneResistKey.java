/*
 * Carries an int key code, which is passed with the sender to KagemaneNoJutsu.onResistKey on the
 * server thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneNoJutsu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SKagemaneResistKey {
    private final int keyCode;
    public C2SKagemaneResistKey(int keyCode){ this.keyCode = keyCode; }

    /**
     * Encode and decode each use one int, so the packet body is exactly four bytes.
     */
    public static void encode(C2SKagemaneResistKey m, FriendlyByteBuf b){ b.writeInt(m.keyCode); }
    public static C2SKagemaneResistKey decode(FriendlyByteBuf b){ return new C2SKagemaneResistKey(b.readInt()); }

    public static void handle(C2SKagemaneResistKey m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) {
                return;
            }

            KagemaneNoJutsu.onResistKey(p, m.keyCode);
        });
        // setPacketHandled runs immediately, before the queued call to KagemaneNoJutsu executes.
        ctx.get().setPacketHandled(true);
    }
}

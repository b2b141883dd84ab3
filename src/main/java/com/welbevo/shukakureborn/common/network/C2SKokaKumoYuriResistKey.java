/*
 * Relays a key code from the sender to KokaKumoYuriJutsu.onResistKey on the server thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KokaKumoYuriJutsu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SKokaKumoYuriResistKey {
    private final int keyCode;
    public C2SKokaKumoYuriResistKey(int keyCode){ this.keyCode = keyCode; }

    /**
     * The layout matches the other resist-key messages: a single int and nothing else.
     */
    public static void encode(C2SKokaKumoYuriResistKey m, FriendlyByteBuf b){ b.writeInt(m.keyCode); }
    public static C2SKokaKumoYuriResistKey decode(FriendlyByteBuf b){ return new C2SKokaKumoYuriResistKey(b.readInt()); }

    public static void handle(C2SKokaKumoYuriResistKey m, Supplier<NetworkEvent.Context> ctx){
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            // Packets without a sender are ignored, and otherwise the key code is passed on
            // unchanged.
            if (p != null) {
                KokaKumoYuriJutsu.onResistKey(p, m.keyCode);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Forwards one int key code from the sender to KageNuiNoJutsu.onResistKey. The class holds no
 * other state.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageNuiNoJutsu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SKageNuiResistKey {
    private final int keyCode;

    public C2SKageNuiResistKey(int keyCode) {
        this.keyCode=keyCode;
    }

    /**
     * The key code crosses the wire as a plain four-byte int, which matches readInt in decode.
     */
    public static void encode(C2SKageNuiResistKey m, FriendlyByteBuf b){
        b.writeInt(m.keyCode);
    }

    public static C2SKageNuiResistKey decode(FriendlyByteBuf b){
        return new C2SKageNuiResistKey(b.readInt());
    }

    public static void handle(C2SKageNuiResistKey m, Supplier<NetworkEvent.Context> ctx){
        ctx.get().enqueueWork(()->{
            ServerPlayer sp=ctx.get().getSender();
            // Without a sender there is no player to apply the key to, so it is dropped.
            if(sp!=null)
                KageNuiNoJutsu.onResistKey(sp,m.keyCode);
        });
        ctx.get().setPacketHandled(true);
    }
}

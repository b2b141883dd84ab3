/*
 * Fieldless client request to withdraw an offer or leave a trade. On the server thread the sender
 * goes to TradeManager.cancel, and a packet with no sender is dropped.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.trade.TradeManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: withdraw the offer or leave the trade. */
public record C2STradeCancel() {
    public static C2STradeCancel read(FriendlyByteBuf buf) { return new C2STradeCancel(); }
    /**
     * Nothing is written, and read builds a new empty record, so the message is zero bytes long.
     */
    public void write(FriendlyByteBuf buf) {}
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) TradeManager.cancel(sender);
        });
        ctx.get().setPacketHandled(true);
    }
}

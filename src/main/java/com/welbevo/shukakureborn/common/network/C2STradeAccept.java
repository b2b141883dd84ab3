/*
 * Fieldless client request to accept a pending trade. On the server thread the sender is handed to
 * TradeManager.accept, and a packet without a sender does nothing.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.trade.TradeManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: accept the pending trade offer. */
public record C2STradeAccept() {
    public static C2STradeAccept read(FriendlyByteBuf buf) { return new C2STradeAccept(); }
    /**
     * With an empty write and a read that takes no bytes, the message is zero bytes on the wire.
     */
    public void write(FriendlyByteBuf buf) {}
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) TradeManager.accept(sender);
        });
        ctx.get().setPacketHandled(true);
    }
}

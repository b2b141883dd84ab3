/*
 * Server message announcing a trade offer with the offering player's UUID and name. The client
 * hands both to TradeClientState.onIncoming.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.trade.TradeClientState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: another player offers a trade. */
public record S2CTradeIncoming(UUID from, String name) {
    public static S2CTradeIncoming read(FriendlyByteBuf buf) { return new S2CTradeIncoming(buf.m_130259_(), buf.m_130277_()); }
    /**
     * The UUID is written before the name, and read takes them in that same order; swapping either
     * side would misread the buffer.
     */
    public void write(FriendlyByteBuf buf) { buf.m_130077_(from); buf.m_130070_(name); }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TradeClientState.onIncoming(from, name)));
        ctx.get().setPacketHandled(true);
    }
}

package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.trade.TradeManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: offer a trade to a nearby player. */
public record C2STradeRequest(UUID target) {
    /** The client looks 4 blocks around; the server allows a little more for movement in between. */
    private static final float MAX_DISTANCE = 8.0F;

    public static C2STradeRequest read(FriendlyByteBuf buf) { return new C2STradeRequest(buf.m_130259_()); }
    public void write(FriendlyByteBuf buf) { buf.m_130077_(target); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            ServerPlayer other = sender.m_20194_().m_6846_().m_11259_(target);
            if (other == null || other == sender || other.m_9236_() != sender.m_9236_()
                    || other.m_20270_(sender) > MAX_DISTANCE) return;
            TradeManager.request(sender, other);
        });
        ctx.get().setPacketHandled(true);
    }
}

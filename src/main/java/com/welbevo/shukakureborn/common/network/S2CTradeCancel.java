/*
 * Server message naming the player who ended the offer or trade. On the client it clears the trade
 * state, resets both TradeScreen confirmation flags and reports the name in chat.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.gui.TradeScreen;
import com.welbevo.shukakureborn.client.trade.TradeClientState;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the other player cancelled the offer or the trade. */
public record S2CTradeCancel(String name) {
    public static S2CTradeCancel read(FriendlyByteBuf buf) { return new S2CTradeCancel(buf.m_130277_()); }
    public void write(FriendlyByteBuf buf) { buf.m_130070_(name); }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            TradeClientState.clear();
            // Both flags are reset so that a later trade does not start with either side already
            // confirmed.
            TradeScreen.myConfirmed = false;
            TradeScreen.theirConfirmed = false;
            // Without a local player only the state is reset. The false argument sends the text to
            // chat rather than to the overlay above the hotbar.
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Обмен отменён: " + name), false);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

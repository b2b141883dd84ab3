/*
 * Pushes two trade confirmation flags to the client, which copies them into static fields on
 * TradeScreen. write sends myConfirmed then theirConfirmed, and read takes them back in that same
 * order, so swapping either side would cross the two flags.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CTradeConfirmState(boolean myConfirmed, boolean theirConfirmed) {
    public static S2CTradeConfirmState read(FriendlyByteBuf buf) { return new S2CTradeConfirmState(buf.readBoolean(), buf.readBoolean()); }
    public void write(FriendlyByteBuf buf) { buf.writeBoolean(myConfirmed); buf.writeBoolean(theirConfirmed); }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The static fields are shared by every TradeScreen, and they are set on the client main
        // thread so rendering code never sees them change mid-frame.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            com.welbevo.shukakureborn.client.gui.TradeScreen.myConfirmed = myConfirmed;
            com.welbevo.shukakureborn.client.gui.TradeScreen.theirConfirmed = theirConfirmed;
        }));
        ctx.get().setPacketHandled(true);
    }
}

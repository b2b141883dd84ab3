/*
 * Asks the client to fade its screen overlay toward a target alpha over a number of ticks. The
 * float is written first and the tick count second. decode reads the tick count with m_130242_ to
 * match the m_130130_ write.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.fx.ScreenFadeOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ScreenFadeS2CPacket {
    /**
     * The alpha the overlay should reach when the fade ends.
     */
    private final float targetAlpha;
    private final int durationTicks;

    public ScreenFadeS2CPacket(float targetAlpha, int durationTicks) {
        this.targetAlpha = targetAlpha;
        this.durationTicks = durationTicks;
    }

    public static void encode(ScreenFadeS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.targetAlpha);
        buf.m_130130_(msg.durationTicks);
    }

    public static ScreenFadeS2CPacket decode(FriendlyByteBuf buf) {
        float a = buf.readFloat();
        int d = buf.m_130242_();
        return new ScreenFadeS2CPacket(a, d);
    }

    public static void handle(ScreenFadeS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Unlike the other client packets here, the call is not wrapped in DistExecutor, so
        // ScreenFadeOverlay is referenced directly from the queued task.
        ctx.get().enqueueWork(() -> ScreenFadeOverlay.fadeTo(msg.targetAlpha, msg.durationTicks));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Toggles the glow of ChakraTrackRenderer on the receiving side by setting its static glowActive
 * field from a single boolean.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.renderer.ChakraTrackRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SetGlowS2CPacket(boolean active) {

    public static void encode(SetGlowS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }

    public static SetGlowS2CPacket decode(FriendlyByteBuf buf) {
        return new SetGlowS2CPacket(buf.readBoolean());
    }

    public static void handle(SetGlowS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Assigned on the main thread via enqueueWork, without a DistExecutor guard.
        ctx.get().enqueueWork(() -> ChakraTrackRenderer.glowActive = msg.active);
        ctx.get().setPacketHandled(true);
    }
}

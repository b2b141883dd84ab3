package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from server to client to open the clan select screen.
 */
public record S2COpenClanSelect() {
    /**
     * No payload: reading consumes nothing and write leaves the buffer untouched.
     */
    public static S2COpenClanSelect read(FriendlyByteBuf buf) {
        return new S2COpenClanSelect();
    }

    public void write(FriendlyByteBuf buf) {
        // No data needed
    }

    public static void handle(S2COpenClanSelect msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread; there is no data to check first.
        ctx.get().enqueueWork(ClientHooks::openClanSelect);
        ctx.get().setPacketHandled(true);
    }
}

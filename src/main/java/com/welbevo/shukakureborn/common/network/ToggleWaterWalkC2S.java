/*
 * Handles an empty client request that flips the sender's "shukaku_waterwalk" flag in the player's
 * persistent data on the server thread. Each packet inverts the stored value, so two packets give
 * back the earlier state.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleWaterWalkC2S {

    public static ToggleWaterWalkC2S read(FriendlyByteBuf buf) { return new ToggleWaterWalkC2S(); }

    public static void write(ToggleWaterWalkC2S msg, FriendlyByteBuf buf) { /* пусто */ }

    public static void handle(ToggleWaterWalkC2S msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();

            if (sp == null) return;                       // игрока нет — выходим
            CompoundTag root = sp.getPersistentData();
            // Read and write use the same key, so renaming one alone breaks the toggle.
            boolean current = root.m_128471_("shukaku_waterwalk");
            root.m_128379_("shukaku_waterwalk", !current);
        });
        ctx.get().setPacketHandled(true);
    }
}

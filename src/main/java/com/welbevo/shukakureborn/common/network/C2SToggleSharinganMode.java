/*
 * Client request to switch the sender's Sharingan on or off. The rules and state live in
 * UchihaAPI, and the player gets a status message through m_5661_.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAPI;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record C2SToggleSharinganMode(boolean active) {

    public static C2SToggleSharinganMode read(FriendlyByteBuf buf) {
        return new C2SToggleSharinganMode(buf.readBoolean());
    }

    /**
     * An instance method, unlike the static read; both handle the single boolean.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(this.active);
    }

    public static void handle(C2SToggleSharinganMode msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            // Only enabling is gated, so a request to disable always reaches setSharinganActive. A
            // refused enable forces the mode off. The penalty message takes priority over the
            // not-awakened one, and if neither applies, no message is shown.
            if (msg.active() && !UchihaAPI.canUseSharingan(player)) {
                if (UchihaAPI.hasPenalty(player)) {
                    player.m_5661_(Component.m_237113_("§cГлаза жгут. Шаринган пока недоступен."), true);
                } else if (!UchihaAPI.hasAwakened(player)) {
                    player.m_5661_(Component.m_237113_("§7Шаринган еще не пробужден."), true);
                }

                UchihaAPI.setSharinganActive(player, false);
                return;
            }

            // The message follows the value setSharinganActive returns, not the value requested.
            boolean enabled = UchihaAPI.setSharinganActive(player, msg.active());
            player.m_5661_(Component.m_237113_(enabled ? "§cШаринган активирован." : "§7Шаринган отключен."), true);
        });
        ctx.setPacketHandled(true);
    }
}

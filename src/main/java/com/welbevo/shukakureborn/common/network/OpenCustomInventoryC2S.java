/*
 * Fieldless client request to open the extended inventory. The server builds a CustomInventoryMenu
 * for the sender and opens it through Forge's screen hook, which also makes the client open the
 * matching screen.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.gui.menu.CustomInventoryMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/** Client -> server: open the extended inventory (no fields). */
public class OpenCustomInventoryC2S {

    public static void encode(OpenCustomInventoryC2S msg, FriendlyByteBuf buf) {}

    public static OpenCustomInventoryC2S decode(FriendlyByteBuf buf) {
        return new OpenCustomInventoryC2S();
    }

    public static void handle(OpenCustomInventoryC2S msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            // The provider creates a fresh menu for each opening, using the window id and
            // inventory the hook supplies. The title is a literal component, not a translation
            // key.
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                    (id, inv, player) -> new CustomInventoryMenu(id, inv, player), Component.m_237113_("Инвентарь")));
        });
        ctx.get().setPacketHandled(true);
    }
}

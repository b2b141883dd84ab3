/*
 * Handles a client request to move a player, named by UUID, to a random spot through
 * ItemInvisibleJutsy.teleportPlayerToRandomLocation. The server looks the UUID up in its own
 * player list and acts only when it resolves to the sender.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.item.ItemInvisibleJutsy;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TeleportPlayerPacket {
    /**
     * The target player's UUID, the only payload.
     */
    private final UUID playerUUID;

    public TeleportPlayerPacket(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public static void encode(TeleportPlayerPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerUUID);
    }

    public static TeleportPlayerPacket decode(FriendlyByteBuf buffer) {
        return new TeleportPlayerPacket(buffer.m_130259_());
    }

    public static void handle(TeleportPlayerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            // The lookup goes through the sender's server player list; a null result makes the
            // next check fail.
            ServerPlayer player = sender.m_20194_().m_6846_().m_11259_(packet.playerUUID);
            // The identity check means a client can only move itself. A packet naming any other
            // player does nothing.
            if (player != null && player == sender) {
                ItemInvisibleJutsy.teleportPlayerToRandomLocation(player);
            }
        });
        context.setPacketHandled(true);
    }
}

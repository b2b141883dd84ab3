/*
 * Tells a client whether a player, named by UUID, is invisible. The client looks the UUID up in
 * its level and acts only when it is this client's own player. It then turns PlayerRenderHandler's
 * invisibility on with an opacity of 0.055, or off with the opacity reset.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.renderer.PlayerRenderHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class InvisibilityStatePacket {
    private final boolean isInvisible;
    private final UUID playerUUID;

    public InvisibilityStatePacket(boolean isInvisible, UUID playerUUID) {
        this.isInvisible = isInvisible;
        this.playerUUID = playerUUID;
    }

    public static void encode(InvisibilityStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.isInvisible);
        // The UUID follows the boolean, and decode reads them in that same order.
        buf.m_130077_(msg.playerUUID);
    }

    public static InvisibilityStatePacket decode(FriendlyByteBuf buf) {
        return new InvisibilityStatePacket(buf.readBoolean(), buf.m_130259_());
    }

    public static void handle(InvisibilityStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // With no loaded level the update is dropped, not kept for later.
            if (Minecraft.m_91087_().f_91073_ != null) {
                // The PlayerRenderHandler state below is this client's own player's, so only that
                // player's update applies; another player's would turn it on or off for this one.
                Player player = Minecraft.m_91087_().f_91073_.m_46003_(msg.playerUUID);
                if (player != null && player == Minecraft.m_91087_().f_91074_) {
                    PlayerRenderHandler.setInvisibilityActive(msg.isInvisible);
                    if (msg.isInvisible) {
                        PlayerRenderHandler.setPlayerOpacity(0.055f);
                    } else {
                        PlayerRenderHandler.resetPlayerOpacity();
                    }
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Sends the client the skill it currently has copied, as a plain string. On arrival the handler
 * turns the string into a ResourceLocation, or into null for the empty string, and gives it to
 * UchihaClientData.receiveCopiedSkill on the client main thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.uchiha.UchihaClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CSharinganCopySync(String skillIdStr) {

    /* -------- read / write -------- */
    public static S2CSharinganCopySync read(FriendlyByteBuf buf) {
        return new S2CSharinganCopySync(buf.m_130277_());
    }
    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(skillIdStr);
    }

    /* -------- handle (læring) -------- */
    public static void handle(S2CSharinganCopySync msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    // An empty string clears the copied skill
                    ResourceLocation id = msg.skillIdStr.isEmpty() ? null : new ResourceLocation(msg.skillIdStr);
                    UchihaClientData.receiveCopiedSkill(id);
                })
        );
        ctx.setPacketHandled(true);
    }
}

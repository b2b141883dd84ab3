/*
 * Request with no payload, answered with a full sync of the sender's SkillData. Before the data is
 * saved, the clan section is unlocked if NinjaData reports a clan. This is the same step
 * C2SLearnSkillTreeNode takes, so the client's view of that section matches.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestSkillData {

    public C2SRequestSkillData() {

    }

    /**
     * No fields, so write and read exchange zero bytes.
     */
    public static void write(C2SRequestSkillData msg, FriendlyByteBuf buf) {}

    public static C2SRequestSkillData read(FriendlyByteBuf buf) {
        return new C2SRequestSkillData();
    }

    public static void handle(C2SRequestSkillData msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // If the SkillData capability is absent, nothing is sent. If only NinjaData is absent,
            // the sync still goes out without the clan unlock.
            player.getCapability(SkillCapability.CAPABILITY).ifPresent(given -> {
                SkillData data = (SkillData) given;
                player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                    NinjaData ninja = (NinjaData) cap;
                    if (ninja.hasClan()) data.unlockSection("clan");
                });
                NetworkHandler.send(player, new S2CSyncSkillData(data.save()));
            });
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Assigns a clan to the sender only once. Ids that resolve to Clan.NONE are ignored, and so is a
 * sender who already has a clan, so repeated packets change nothing. On success it records the
 * clan, unlocks the clan skill section and pushes skill and ninja data back out.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record C2SClanSelect(String clanId) {

    /**
     * read must consume exactly what write produces, here a single string.
     */
    public static C2SClanSelect read(FriendlyByteBuf buf) {
        return new C2SClanSelect(buf.m_130277_());
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.clanId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            Clan chosen = Clan.byId(clanId);
            if (chosen == Clan.NONE) return;

            sender.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                if (cap.hasClan()) return;

                cap.setClan(chosen);

                // This stores the enum constant's name, not the id string that was received.
                sender.getPersistentData().m_128359_("shukaku_clan", chosen.name());

                // Skill data may be absent, in which case only the ninja data sync below happens.
                SkillData skillData = SkillCapability.getOrNull(sender);
                if (skillData != null) {
                    skillData.unlockSection("clan");
                    NetworkHandler.send(sender, new S2CSyncSkillData(skillData.save()));
                }

                // The entity id and UUID are sent with the capability so receivers can match the
                // data to the right player.
                NetworkHandler.sendToTrackingAndSelf(sender,
                        new S2CPacketSyncNinjaData(sender.m_19879_(), sender.m_20148_(), cap));

            });
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Finishes character creation by applying a clan id and four appearance strings to the sender's
 * ninja data in one step. The values are applied only when the clan resolves to something other
 * than Clan.NONE and the sender has no clan yet. The handler then unlocks the clan skill section
 * and sends the updated skill and ninja data.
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

public record C2SCreateCharacter(String clanId, String skinTexture, String eyeShape, String hairModel, String lashTexture) {

    /**
     * Five strings are read in the same order write emits them: clan, skin, eye, hair, lash.
     * Changing the order on one side alone shifts every field.
     */
    public static C2SCreateCharacter read(FriendlyByteBuf buf) {
        return new C2SCreateCharacter(
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_()
        );
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.clanId);
        buf.m_130070_(this.skinTexture);
        buf.m_130070_(this.eyeShape);
        buf.m_130070_(this.hairModel);
        buf.m_130070_(this.lashTexture);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) {
                return;
            }

            Clan clan = Clan.byId(this.clanId);
            if (clan == Clan.NONE) {
                return;
            }

            sender.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                if (cap.hasClan()) {
                    return;
                }

                cap.setClan(clan);
                // The appearance strings are stored exactly as received, and only in this branch,
                // so a player who already has a clan keeps the old look.
                cap.setSkinTexture(this.skinTexture);
                cap.setEyeShape(this.eyeShape);
                cap.setHairModel(this.hairModel);
                cap.setLashTexture(this.lashTexture);

                // This is the same follow-up as a plain clan pick: skills are unlocked and
                // resynced when present, then ninja data is broadcast.
                SkillData skillData = SkillCapability.getOrNull(sender);
                if (skillData != null) {
                    skillData.unlockSection("clan");
                    NetworkHandler.send(sender, new S2CSyncSkillData(skillData.save()));
                }

                NetworkHandler.sendToTrackingAndSelf(sender,
                        new S2CPacketSyncNinjaData(sender.m_19879_(), sender.m_20148_(), cap));

            });
        });
        ctx.get().setPacketHandled(true);
    }
}

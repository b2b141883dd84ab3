/*
 * Handles a client request to cast the skill in the combat hotbar's currently selected slot. On
 * the server thread it runs the same blocking checks as the slot-index packet, then reads the
 * selected slot. If that slot holds a registered, learned, ready skill that canCast allows, it
 * reveals and applies it. After apply it stores the skill's cooldown in the capability and sends
 * StartSkillCooldownS2C carrying the same length.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameCocoonJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameNoJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushitatsumakiJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageKubiShibariJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KokaKumoYuriJutsu;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAwakeningSystem;
import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Casts the skill in the currently selected combat hotbar slot. */
public class CastCurrentCombatSkillC2S {
    /**
     * The message has no fields, so write and read move no bytes, and encode and decode only
     * forward to them.
     */
    public static void write(CastCurrentCombatSkillC2S m, FriendlyByteBuf b) {
    }

    public static CastCurrentCombatSkillC2S read(FriendlyByteBuf b) {
        return new CastCurrentCombatSkillC2S();
    }

    public static void encode(CastCurrentCombatSkillC2S m, FriendlyByteBuf b) {
        write(m, b);
    }

    public static CastCurrentCombatSkillC2S decode(FriendlyByteBuf b) {
        return read(b);
    }

    public static void handle(CastCurrentCombatSkillC2S msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer p = ctx.getSender();
            if (p == null)
                return;

            if (p.getPersistentData().m_128451_("sr_stone_ammo") > 0)
                return;

            if (MushiKameCocoonJutsu.isTechniqueBlocked(p.m_20148_()))
                return;

            if (MushiKameCocoonJutsu.isActive(p.m_20148_()))
                return;

            if (MushiKameNoJutsu.isActive(p.m_20148_()))
                return;

            if (MushitatsumakiJutsu.isTechniqueBlocked(p.m_20148_()) || MushitatsumakiJutsu.isActive(p.m_20148_()))
                return;

            if (KagemaneNoJutsu.isControlled(p.m_20148_()))
                return;

            if (KageKubiShibariJutsu.isBound(p.m_20148_()))
                return;

            if (KokaKumoYuriJutsu.isGrabbed(p.m_20148_()))
                return;

            ICombatHotbarData bar = CombatHotbarProvider.get(p);
            // The slot index comes from the server-side hotbar data, not from the message.
            ItemStack slot = bar.getSlot(bar.getSelected());
            ResourceLocation skillId = SkillItem.getSkillId(slot);
            // A stack with no skill id stops here; this packet has no item-use or technique
            // fallback.
            if (skillId == null)
                return;

            var skill = SkillRegistry.get(skillId);
            if (skill == null)
                return;

            var data = SkillCapability.getOrNull(p);
            if (data == null)
                return;

            if (!data.isLearned(skillId) || !data.cdReady(skillId)) {
                // still on cooldown / not learned
                return;
            }

            var c = new CastContext(null, p.m_20154_());
            if (!skill.canCast(p, c))
                return;

            // Reveal & apply
            UchihaAwakeningSystem.revealCast(p, skillId);
            // Apply uses the same context that canCast checked, and runs before the cooldown
            // starts.
            skill.apply(p, c);

            // Start skill-level cooldown
            int cd = skill.getCooldown(p);
            // The length is asked of the skill for this player after apply; that one value is
            // stored here and sent to the client, so both start the same cooldown.
            data.startCd(skillId, cd);
            NetworkHandler.send(p, new StartSkillCooldownS2C(skillId, cd));
        });
        // Marked handled right away; the queued work runs later on the server thread.
        ctx.setPacketHandled(true);
    }
}

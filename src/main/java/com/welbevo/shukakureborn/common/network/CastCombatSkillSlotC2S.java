/*
 * Handles a client request to use one numbered slot of the combat hotbar on the server. The work
 * runs on the server thread through enqueueWork. It stops silently if the sender is missing, has
 * stone ammo, is blocked by or using one of the listed Aburame or Nara techniques, or is not in
 * combat mode. Otherwise a technique item performs itself and a plain item falls back to its
 * normal use. A skill item must pass registry, learned, cooldown and canCast checks before the
 * Uchiha reveal and tracking run and the skill applies.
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
import com.welbevo.shukakureborn.common.technique.ITechniqueItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;

/**
 * Casts the entry in a given combat hotbar slot.
 * Items that are neither techniques nor skills fall back to their normal use.
 */
public record CastCombatSkillSlotC2S(int index) {
    /**
     * The index is read with the same encoding write uses and is not range-checked here; handle
     * clamps it.
     */
    public static CastCombatSkillSlotC2S read(FriendlyByteBuf b) {
        return new CastCombatSkillSlotC2S(b.m_130242_());
    }

    public void write(FriendlyByteBuf b) {
        b.m_130130_(index);
    }

    /**
     * The body is queued for the server thread, while setPacketHandled runs at once, before that
     * queued work.
     */
    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer p = ctx.getSender();
            if (p == null)
                return;

            // A missing key reads as 0, so only a positive stone-ammo count blocks the cast.
            if (p.getPersistentData().m_128451_("sr_stone_ammo") > 0)
                return;

            // Each blocking check is keyed by the player's UUID, and any one of them ends the
            // request with nothing sent back.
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
            // Slots only cast while combat mode is on.
            if (!bar.isCombatMode())
                return;

            // clamp index 0..7
            int i = Math.max(0, Math.min(7, index));
            // After the clamp, an index of -3 reads slot 0 and 12 reads slot 7, so getSlot only
            // sees values 0 through 7.
            var stack = bar.getSlot(i);
            if (stack.m_41619_())
                return;

            // Technique Item Handling
            var item = stack.m_41720_();
            // Technique items return here, so none of the skill checks below (learned, cooldown,
            // canCast) apply to them.
            if (item instanceof ITechniqueItem tech) {
                tech.performTechnique(p, stack);
                return;
            }

            // Special Item (Skill Scroll/Item)
            ResourceLocation skillId = SkillItem.getSkillId(stack);

            // If it's not a skill, fall back to the item's normal use. The use acts on the main
            // hand, so only while the hand holds the slot's item.
            if (skillId == null) {
                if (p.m_21205_().m_150930_(item))
                    stack.m_41682_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
                // Every non-skill item returns here, whether or not it was used.
                return;
            }

            var skill = SkillRegistry.get(skillId);
            // An id with no registered skill is ignored.
            if (skill == null)
                return;

            var data = SkillCapability.getOrNull(p);
            if (data == null)
                return;

            if (!data.isLearned(skillId) || !data.cdReady(skillId)) {
                // still on cooldown / not learned
                return;
            }

            // The context gets a null first argument and the player's look vector, and the same
            // instance is passed to canCast and apply.
            var c = new CastContext(null, p.m_20154_());
            if (!skill.canCast(p, c))
                return;

            // Reveal & apply
            UchihaAwakeningSystem.revealCast(p, skillId);
            // Reveal and tracking run only after canCast passed, and before apply.
            UchihaAwakeningSystem.trackCast(p.m_20148_(), skillId);
            skill.apply(p, c);
        });
        ctx.setPacketHandled(true);
    }
}

/*
 * Assigns a skill to one combat hotbar slot, or clears it, for the sending player. The server then
 * returns the full hotbar. The skill id is optional on the wire: a presence boolean precedes it,
 * and read only consumes the id when that boolean is true.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record SetCombatSlotC2S(int index, @Nullable ResourceLocation skillId) {

    public static SetCombatSlotC2S read(FriendlyByteBuf buf) {
        // The index uses the m_130130_/m_130242_ pair, so write and read must keep using matching
        // calls.
        int i = buf.m_130242_();
        boolean has = buf.readBoolean();
        ResourceLocation id = has ? buf.m_130281_() : null;
        return new SetCombatSlotC2S(i, id);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(index);
        buf.writeBoolean(skillId != null);
        // The id is written only when present. A null id costs just the false flag.
        if (skillId != null) buf.m_130085_(skillId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            ICombatHotbarData bar = CombatHotbarProvider.get(sp);
            // Out-of-range indices are clamped rather than rejected. For example 12 lands in slot
            // 7 and -1 in slot 0, so they overwrite edge slots.
            int i = Math.max(0, Math.min(7, index)); // clamp 0..7

            // With no skill id, the slot is set to this default stack, which clears it.
            ItemStack stack = ItemStack.f_41583_;
            if (skillId != null) {
                // The id is wrapped into a skill_item stack by SkillItem.withSkill, and that stack
                // is what the slot stores.
                stack = SkillItem.withSkill(ItemRegistry.skill_item, skillId);
            }
            bar.setSlot(i, stack);

            // The reply carries the whole saved hotbar, so the client replaces its copy instead of
            // patching one slot.
            NetworkHandler.send(sp, new SyncCombatHotbarS2C(bar.save()));
        });
        ctx.setPacketHandled(true);
    }
}

/*
 * Handles a client request to use one slot of the sender's combat hotbar by index. It works only
 * in combat mode. The index is clamped to 0–7, and an empty slot is ignored. Technique items run
 * performTechnique. Other items are used for the main hand only when the main-hand check on that
 * item passes.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;
import com.welbevo.shukakureborn.common.technique.ITechniqueItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * index is the whole payload. Any int is accepted and clamped in the handler.
 */
public record UseCombatSlotC2S(int index) {

    public static UseCombatSlotC2S read(FriendlyByteBuf buf) {
        // This read must use the call that matches the write below, since the int is the only
        // field.
        return new UseCombatSlotC2S(buf.m_130242_());
    }

    /* ---------- сериализация ---------- */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(index);
    }

    /* ---------- обработка ---------- */
    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {

            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            ICombatHotbarData data = CombatHotbarProvider.get(sp);
            // Outside combat mode the packet is ignored.
            if (!data.isCombatMode()) return;

            // For example, -3 becomes 0, 12 becomes 7 and 5 stays 5, so an out-of-range value
            // reaches an end slot instead of failing.
            final int i = Math.max(0, Math.min(7, index));
            ItemStack stack = data.getSlot(i);
            if (stack.m_41619_()) return;

            final Item item = stack.m_41720_();  // кэшируем

            // Technique items take priority over the plain use path.
            if (item instanceof ITechniqueItem tech) {
                tech.performTechnique(sp, stack);
            } else if (sp.m_21205_().m_150930_(item)) { // the use acts on the main hand
                stack.m_41682_(sp.m_9236_(), sp, InteractionHand.MAIN_HAND);
            }

        });
        ctx.setPacketHandled(true);
    }
}

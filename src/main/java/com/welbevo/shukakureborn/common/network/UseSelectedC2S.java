/*
 * Does the same use logic as UseCombatSlotC2S but carries no payload. The slot is the combat
 * hotbar's selected one, read from server-side data. Outside combat mode, or with an empty slot,
 * it does nothing. Technique items run performTechnique; other items must pass the main-hand check
 * before they are used.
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

/** Бинд-пакет: применить текущий слот (без аргумента). */
public record UseSelectedC2S() {

    public static UseSelectedC2S read(FriendlyByteBuf b) { return new UseSelectedC2S(); }
    public void write(FriendlyByteBuf b) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            ICombatHotbarData data = CombatHotbarProvider.get(sp);
            // Outside combat mode the packet is ignored.
            if (!data.isCombatMode()) return;

            // Unlike UseCombatSlotC2S, the index is not clamped here; it comes straight from the
            // server's own hotbar data.
            ItemStack stack = data.getSlot(data.getSelected());
            if (stack.m_41619_()) return;

            Item item = stack.m_41720_();    // кэшируем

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

/*
 * Client request that copies the main-hand stack into one combat-hotbar slot. The server clamps
 * the index, stores the stack in the player's hotbar data and sends the whole saved bar back so
 * the client mirrors it.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: put the stack held in the main hand into a combat slot (0..7). */
public record AssignHeldToSlotC2S(int index) {

    public static AssignHeldToSlotC2S read(FriendlyByteBuf b) { return new AssignHeldToSlotC2S(b.m_130242_()); }
    public void write(FriendlyByteBuf b) { b.m_130130_(index); }

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            ICombatHotbarData bar = CombatHotbarProvider.get(sp);
            // The index is clamped rather than rejected, so -3 lands in slot 0 and 12 lands in
            // slot 7.
            bar.setSlot(Math.max(0, Math.min(7, index)), sp.m_21205_());

            NetworkHandler.send(sp, new SyncCombatHotbarS2C(bar.save()));
        });
        ctx.setPacketHandled(true);
    }
}

/*
 * Moves the count stored on a held clone jutsu item up or down by one and plays a sound to the
 * sender.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.jutsu.CloneJutsu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record C2SAdjustCloneCount(int step) {
    public static void encode(C2SAdjustCloneCount m, FriendlyByteBuf b) { b.m_130130_(m.step); }
    public static C2SAdjustCloneCount decode(FriendlyByteBuf b) { return new C2SAdjustCloneCount(b.m_130242_()); }

    public static void handle(C2SAdjustCloneCount m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) {
                return;
            }

            // The main hand is checked first, and the offhand is used only if the main hand holds
            // no clone jutsu. If neither hand holds one, nothing happens.
            ItemStack held = sp.m_21205_();
            if (!(held.m_41720_() instanceof CloneJutsu)) {
                held = sp.m_21206_();
                if (!(held.m_41720_() instanceof CloneJutsu)) {
                    return;
                }
            }

            int cur = CloneJutsu.getCount(held);
            // Only the sign of step matters: steps of 5 and 1 both add one, while 0 or any
            // negative value subtracts one.
            int next = cur + (m.step() > 0 ? 1 : -1);
            CloneJutsu.setCount(held, next);

            CloneJutsu.getCount(held);

            sp.m_6330_(SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS, 0.6f, 1.0f);

        });
        // The packet is marked handled at once on the network thread, while the queued work runs
        // later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}

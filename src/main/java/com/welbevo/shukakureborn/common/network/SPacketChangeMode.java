/*
 * Flips a "multiple" flag stored on the item the sending player holds. It acts only when that item
 * is a shuriken, kunai or explosion kunai. The packet carries no payload, so encode writes nothing
 * and decode builds a fresh instance.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.item.ItemExplosionKunai;
import com.welbevo.shukakureborn.common.item.ItemKunai;
import com.welbevo.shukakureborn.common.item.ItemShuriken;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SPacketChangeMode {
    public static void encode(SPacketChangeMode msg, FriendlyByteBuf buf) {}
    public static SPacketChangeMode decode(FriendlyByteBuf buf) { return new SPacketChangeMode(); }

    public static void handle(SPacketChangeMode msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read here, outside the queued task, and is captured by the lambda below.
        ServerPlayer player = ctx.get().getSender();

        ctx.get().enqueueWork(() -> {
            ItemStack stack = player.m_21205_();
            // If the stack is empty or the item is not one of the three throwable types, nothing
            // is changed.
            if (!stack.m_41619_() && (stack.m_41720_() instanceof ItemShuriken || stack.m_41720_() instanceof ItemKunai || stack.m_41720_() instanceof ItemExplosionKunai)) {
                CompoundTag tag = stack.m_41784_();
                // Reading the flag and writing back its negation makes each packet a toggle. Two
                // packets in a row return the flag to its earlier value.
                boolean cur = tag.m_128471_("multiple");
                tag.m_128379_("multiple", !cur);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

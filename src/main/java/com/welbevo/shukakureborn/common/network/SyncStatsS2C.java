/*
 * Sends a player's full stats, as the CompoundTag from IPlayerStats.save, from server to client.
 * There the handler passes it to load on the local player's stats capability. pack is the same
 * save call, for senders that build this packet.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class SyncStatsS2C {
    /**
     * The whole saved snapshot, handed to load as it is, not a list of changes.
     */
    private final CompoundTag tag;
    public SyncStatsS2C(CompoundTag t) { this.tag = t; }

    public static void write(SyncStatsS2C m, FriendlyByteBuf b) { b.m_130079_(m.tag); }
    public static SyncStatsS2C read(FriendlyByteBuf b) { return new SyncStatsS2C(b.m_130260_()); }

    public static void handle(SyncStatsS2C msg, Supplier<NetworkEvent.Context> ctxSup) {
        // The load is queued for the main thread rather than run when the packet arrives.
        ctxSup.get().enqueueWork(() -> applyClient(msg.tag));
        ctxSup.get().setPacketHandled(true);
    }

    /**
     * Client-only because it reaches the client game instance and its local player.
     */
    @OnlyIn(Dist.CLIENT)
    private static void applyClient(CompoundTag tag) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Without a local player the snapshot is dropped.
        if (p == null) return;
        p.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> ((IPlayerStats) cap).load(tag));
    }

    public static CompoundTag pack(IPlayerStats cap) { return cap.save(); }
}

/*
 * Server message carrying the whole saved combat hotbar as one NBT tag. The client passes it to
 * ClientHooks.applyCombatHotbarSync, so it receives the full bar rather than a single change.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the whole combat hotbar, as CombatHotbarData saves it. */
public record SyncCombatHotbarS2C(CompoundTag tag) {

    public static SyncCombatHotbarS2C read(FriendlyByteBuf b) { return new SyncCombatHotbarS2C(b.m_130260_()); }
    public void write(FriendlyByteBuf b) { b.m_130079_(tag); }

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Only the client distribution runs the hook, which keeps ClientHooks off a dedicated
        // server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.applyCombatHotbarSync(tag)));
        ctx.setPacketHandled(true);
    }
}

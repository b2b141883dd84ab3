/*
 * Pushes a single charge value from the server into the static field
 * ShadowKunaiVfxTracker.chargeProgress on the client. Each message overwrites whatever value the
 * previous one set.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class S2CShadowKunaiChargeProgress {

    private final float progress;

    public S2CShadowKunaiChargeProgress(float progress) {
        this.progress = progress;
    }

    public static void encode(S2CShadowKunaiChargeProgress m, FriendlyByteBuf buf) {
        buf.writeFloat(m.progress);
    }

    public static S2CShadowKunaiChargeProgress decode(FriendlyByteBuf buf) {
        return new S2CShadowKunaiChargeProgress(buf.readFloat());
    }

    public static void handle(S2CShadowKunaiChargeProgress m, Supplier<NetworkEvent.Context> ctx) {
        // The assignment is queued so the static field only changes on the main thread. The float
        // is stored exactly as received, with no clamping to a range.
        ctx.get().enqueueWork(() ->
                com.welbevo.shukakureborn.client.clans.nara.ShadowKunaiVfxTracker.chargeProgress = m.progress
        );
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Delivers one entity's Uchiha progress, stage, penalty ticks and Sharingan flag to the client.
 * encode writes four ints then a boolean, and decode reads them back in exactly that order into
 * the constructor's parameter order. handle forwards all five values to UchihaClientData.receive
 * on the client main thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.uchiha.UchihaClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class S2CUchihaSync {

    /**
     * Identifies which entity the state belongs to, so the same packet can describe players other
     * than the receiver.
     */
    private final int entityId;
    private final int progress;
    private final int stage;
    private final int penaltyTicks;
    private final boolean sharinganActive;

    public S2CUchihaSync(int entityId, int progress, int stage, int penaltyTicks, boolean sharinganActive) {
        this.entityId = entityId;
        this.progress = progress;
        this.stage = stage;
        this.penaltyTicks = penaltyTicks;
        this.sharinganActive = sharinganActive;
    }

    /**
     * The field order here defines the wire format. Reordering these writes without matching
     * decode would shift values between fields, for example putting stage into progress.
     */
    public static void encode(S2CUchihaSync m, FriendlyByteBuf buf) {
        buf.writeInt(m.entityId);
        buf.writeInt(m.progress);
        buf.writeInt(m.stage);
        buf.writeInt(m.penaltyTicks);
        buf.writeBoolean(m.sharinganActive);
    }

    public static S2CUchihaSync decode(FriendlyByteBuf buf) {
        return new S2CUchihaSync(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean()
        );
    }

    /**
     * All five values are passed unchanged. Any range checking is left to
     * UchihaClientData.receive.
     */
    public static void handle(S2CUchihaSync m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        UchihaClientData.receive(m.entityId, m.progress, m.stage, m.penaltyTicks, m.sharinganActive)
                )
        );
        ctx.get().setPacketHandled(true);
    }
}

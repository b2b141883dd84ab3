/*
 * Mirrors the Kagenui resist packet for Kagemane. The server sends the target entity, the key to
 * mash and the current and total press counts. handle either clears that target in
 * KagemaneResistTracker or stores the new values, on the main thread. Unlike the Kagenui version,
 * this handler is not wrapped in a client-only check.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.KagemaneResistTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C push-progress broadcast for the Kagemane resist mash. The client
 *  stores or clears the state as received. */
public final class S2CKagemaneResistState {

    private final int targetEntityId;
    /** -1 means clear */
    private final int keyCode;
    private final int currentPresses;
    private final int totalPresses;

    public S2CKagemaneResistState(int targetEntityId, int keyCode, int currentPresses, int totalPresses) {
        this.targetEntityId = targetEntityId;
        this.keyCode        = keyCode;
        this.currentPresses = currentPresses;
        this.totalPresses   = totalPresses;
    }

    /**
     * Writes four ints, 16 bytes, which decode reads back in this order.
     */
    public static void encode(S2CKagemaneResistState m, FriendlyByteBuf buf) {
        buf.writeInt(m.targetEntityId);
        buf.writeInt(m.keyCode);
        buf.writeInt(m.currentPresses);
        buf.writeInt(m.totalPresses);
    }

    public static S2CKagemaneResistState decode(FriendlyByteBuf buf) {
        return new S2CKagemaneResistState(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(S2CKagemaneResistState m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (m.keyCode == -1) {
                // -1 sentinel = clear
                KagemaneResistTracker
                        .clear(m.targetEntityId);
            } else {
                // The counts are passed on as sent; nothing here checks that currentPresses stays
                // within totalPresses.
                KagemaneResistTracker
                        .receive(m.targetEntityId, m.keyCode, m.currentPresses, m.totalPresses);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Updates the client's copy of one target's resist-mash progress for Kokakumo Yuri. The server
 * sends the target id, the key code and the press counts. handle writes straight into
 * KokaKumoYuriResistTracker.STATES on the main thread, either removing the target's entry or
 * replacing it with a new ResistState.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.KokaKumoYuriResistTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C resist progress for Kokakumo. Server sends press-count updates;
 *  keyCode -1 clears the target's state on the client. */
public final class S2CKokaKumoYuriResistState {

    private final int targetEntityId;
    /**
     * -1 is the clear sentinel checked in handle; any other value is stored as the key to press.
     */
    private final int keyCode;
    private final int currentPresses;
    private final int totalPresses;

    public S2CKokaKumoYuriResistState(int targetEntityId, int keyCode, int current, int total) {
        this.targetEntityId = targetEntityId;
        this.keyCode        = keyCode;
        this.currentPresses = current;
        this.totalPresses   = total;
    }

    /**
     * Writes four ints, 16 bytes, in the order decode reads them.
     */
    public static void encode(S2CKokaKumoYuriResistState m, FriendlyByteBuf buf) {
        buf.writeInt(m.targetEntityId);
        buf.writeInt(m.keyCode);
        buf.writeInt(m.currentPresses);
        buf.writeInt(m.totalPresses);
    }

    public static S2CKokaKumoYuriResistState decode(FriendlyByteBuf buf) {
        return new S2CKokaKumoYuriResistState(
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(S2CKokaKumoYuriResistState m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (m.keyCode == -1) {
                // The id is boxed explicitly so the call removes by key value.
                KokaKumoYuriResistTracker.STATES
                        .remove(Integer.valueOf(m.targetEntityId));
            } else {
                // put replaces any earlier entry for the same target, so each packet is a full
                // snapshot rather than an increment.
                KokaKumoYuriResistTracker.STATES
                        .put(m.targetEntityId,
                                new KokaKumoYuriResistTracker
                                        .ResistState(m.targetEntityId, m.keyCode,
                                                     m.currentPresses, m.totalPresses));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

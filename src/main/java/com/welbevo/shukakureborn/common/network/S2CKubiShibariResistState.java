/*
 * Carries one bind-resist update from server to client as four ints: target entity id, key code,
 * current presses and total presses. encode writes them and decode reads them back in the same
 * order. On the client, handle either clears the tracker entry for the target or passes all four
 * values to KubiShibariResistTracker.receive.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.KubiShibariResistTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-&gt;Client: current resist state for an active Kubi Shibari bind.
 * A keyCode of -1 clears the state for the target.
 */
public final class S2CKubiShibariResistState {

    private final int targetEntityId;
    /** Key code to press, or -1 when the bind state should be cleared. */
    private final int keyCode;
    private final int currentPresses;
    private final int totalPresses;

    public S2CKubiShibariResistState(int targetEntityId, int keyCode,
                                      int currentPresses, int totalPresses) {
        this.targetEntityId = targetEntityId;
        this.keyCode        = keyCode;
        this.currentPresses = currentPresses;
        this.totalPresses   = totalPresses;
    }

    public static void encode(S2CKubiShibariResistState m, FriendlyByteBuf buf) {
        buf.writeInt(m.targetEntityId);
        buf.writeInt(m.keyCode);
        buf.writeInt(m.currentPresses);
        buf.writeInt(m.totalPresses);
    }

    public static S2CKubiShibariResistState decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the four reads fill the constructor
        // parameters in the order encode wrote them. Reordering the fields in only one of the two
        // methods would silently swap values.
        return new S2CKubiShibariResistState(
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(S2CKubiShibariResistState m, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main thread and runs only on the client dist, so a dedicated
        // server never loads the client tracker.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (m.keyCode == -1) {
                KubiShibariResistTracker.clear(m.targetEntityId);
            } else {
                KubiShibariResistTracker.receive(m.targetEntityId, m.keyCode,
                        m.currentPresses, m.totalPresses);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

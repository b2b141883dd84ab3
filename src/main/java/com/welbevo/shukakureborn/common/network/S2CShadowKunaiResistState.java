/*
 * Syncs one target's key-press resist state into the client map ShadowKunaiResistTracker.STATES,
 * keyed by the target entity id. A key code of -1 is the end signal and removes the entry. Any
 * other key code replaces the entry with a new ResistState that holds the key, the presses made so
 * far and the presses needed.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.ShadowKunaiResistTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class S2CShadowKunaiResistState {
    private final int targetEntityId;
    private final int keyCode;          // GLFW key code (≠ -1 = aktiv)
    private final int currentPresses;   // hvor mange trykk han har klart
    private final int totalPresses;     // hvor mange trykk som trengs

    public S2CShadowKunaiResistState(int targetEntityId, int keyCode, int current, int total) {
        this.targetEntityId = targetEntityId;
        this.keyCode = keyCode;
        this.currentPresses = current;
        this.totalPresses = total;
    }

    /**
     * All four ints are written at fixed width in declaration order, and decode reads them back
     * the same way.
     */
    public static void encode(S2CShadowKunaiResistState m, FriendlyByteBuf buf) {
        buf.writeInt(m.targetEntityId);
        buf.writeInt(m.keyCode);
        buf.writeInt(m.currentPresses);
        buf.writeInt(m.totalPresses);
    }

    public static S2CShadowKunaiResistState decode(FriendlyByteBuf buf) {
        return new S2CShadowKunaiResistState(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(S2CShadowKunaiResistState m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Example: (42, -1, 0, 0) removes entry 42 whatever counts it carries, while (42, 65,
            // 3, 10) stores key 65 with 3 of 10 presses done.
            if (m.keyCode == -1) {
                ShadowKunaiResistTracker.STATES.remove(m.targetEntityId);
            } else {
                // put replaces the entry and does not merge into it, so every message must carry
                // the full current counts.
                ShadowKunaiResistTracker.STATES.put(m.targetEntityId,
                        new ShadowKunaiResistTracker.ResistState(
                                m.targetEntityId, m.keyCode, m.currentPresses, m.totalPresses));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

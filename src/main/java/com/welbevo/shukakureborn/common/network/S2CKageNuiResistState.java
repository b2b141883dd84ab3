/*
 * Pushes the progress of a key-mash resist against Kagenui from server to client. Each packet
 * names the target entity, the key to press and the press counts. handle either clears that target
 * in KageNuiResistTracker or hands it the new values, running on the main thread and only on a
 * client.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.nara.KageNuiResistTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C push-progress broadcast for Kagenui pin-resist mash. */
public final class S2CKageNuiResistState {

    private final int targetEntityId;
    /** -1 means clear */
    private final int keyCode;
    private final int currentPresses;
    private final int totalPresses;

    public S2CKageNuiResistState(int targetEntityId, int keyCode, int currentPresses, int totalPresses) {
        this.targetEntityId = targetEntityId;
        this.keyCode        = keyCode;
        this.currentPresses = currentPresses;
        this.totalPresses   = totalPresses;
    }

    /**
     * Writes four ints, 16 bytes, which decode reads back in the same order.
     */
    public static void encode(S2CKageNuiResistState m, FriendlyByteBuf buf) {
        buf.writeInt(m.targetEntityId);
        buf.writeInt(m.keyCode);
        buf.writeInt(m.currentPresses);
        buf.writeInt(m.totalPresses);
    }

    public static S2CKageNuiResistState decode(FriendlyByteBuf buf) {
        return new S2CKageNuiResistState(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(S2CKageNuiResistState m, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps KageNuiResistTracker unloaded on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // When clearing, the key and press counts carried by the packet are ignored.
            if (m.keyCode == -1) {
                KageNuiResistTracker
                        .clear(m.targetEntityId);
            } else {
                KageNuiResistTracker
                        .receive(m.targetEntityId, m.keyCode, m.currentPresses, m.totalPresses);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

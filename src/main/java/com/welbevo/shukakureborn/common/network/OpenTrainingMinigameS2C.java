/*
 * Carries a single StatType from server to client; on arrival it has ClientHooks open the training
 * minigame for that stat on the game thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.ClientHooks;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// ─────────────────────────────────────────────────────────────────────────────
// S2C — El servidor le indica al cliente que abra el minijuego para cierto stat
// ─────────────────────────────────────────────────────────────────────────────
public class OpenTrainingMinigameS2C {

    public final StatType stat;

    public OpenTrainingMinigameS2C(StatType stat) {
        this.stat = stat;
    }

    /**
     * Writes the enum to the buffer, and read() reads it back using StatType.class, so both ends
     * must share the same StatType constants.
     */
    public static void write(OpenTrainingMinigameS2C msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.stat);
    }
    public static OpenTrainingMinigameS2C read(FriendlyByteBuf buf) {
        return new OpenTrainingMinigameS2C(buf.m_130066_(StatType.class));
    }
    public static void handle(OpenTrainingMinigameS2C msg,
                              Supplier<NetworkEvent.Context> ctx) {
        // Packet handlers run off the game thread, so the client hook is queued to run on the main
        // thread rather than called directly.
        ctx.get().enqueueWork(() -> {
            // Delegar al lado cliente
            ClientHooks
                    .openTrainingMinigame(msg.stat);
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Server-to-client notice that carries a short reason string and shows it to the local player when
 * a training request is refused or fails.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class TrainingDeniedS2C {
    /**
     * Reason text. Both write and read bound it by 256, so the two sides agree on the limit.
     */
    private final String reason;
    public TrainingDeniedS2C(String r) { this.reason = r; }

    public static void write(TrainingDeniedS2C m, FriendlyByteBuf b) { b.m_130072_(m.reason, 256); }
    public static TrainingDeniedS2C read(FriendlyByteBuf b) { return new TrainingDeniedS2C(b.m_130136_(256)); }

    public static void handle(TrainingDeniedS2C msg, Supplier<NetworkEvent.Context> ctxSup) {
        // DistExecutor limits the body to the client, since it touches the client game instance.
        ctxSup.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Nothing is shown when there is no local player.
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(msg.reason), true);
            }
        }));
        ctxSup.get().setPacketHandled(true);
    }
}

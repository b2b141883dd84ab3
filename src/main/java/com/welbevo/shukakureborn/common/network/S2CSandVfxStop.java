/*
 * Ends a sand visual effect on the client, identifying it only by caster id and shape. The shape
 * is sent as its ordinal and mapped back with SandShape.byOrdinal, so it depends on the same
 * constant order as S2CSandVfxStart. handle calls SandVfxRuntime.stop on the client main thread.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.sand.SandVfxRuntime;
import com.welbevo.shukakureborn.common.sand.SandShape;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CSandVfxStop {
    private final int casterId;
    private final SandShape shape;

    public S2CSandVfxStop(int casterId, SandShape shape) {
        this.casterId = casterId;
        this.shape = shape;
    }

    public static void encode(S2CSandVfxStop msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.casterId);
        buf.m_130130_(msg.shape.ordinal());
    }

    public static S2CSandVfxStop decode(FriendlyByteBuf buf) {
        // The caster id is read first and the shape ordinal second, matching the order encode
        // writes.
        return new S2CSandVfxStop(buf.m_130242_(), SandShape.byOrdinal(buf.m_130242_()));
    }

    public static void handle(S2CSandVfxStop msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            // A stop that arrives while the client has no world is ignored.
            if (mc.f_91073_ == null) return;
            SandVfxRuntime.stop(msg.casterId, msg.shape);
        }));
        ctx.get().setPacketHandled(true);
    }
}

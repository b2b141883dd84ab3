/*
 * Carries a one-off beam request from server to client. The server builds it with two entity ids,
 * a color, a width and a duration. encode writes those five values and decode reads them back in
 * the same order. handle passes them to WorldBeamHandler.addBeam on the main thread, and only on a
 * client.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.renderer.WorldBeamHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C — test packet for {@link WorldBeamHandler}.
 *
 * <p>
 * Fires one beam between two entities with the given color, width and duration.
 */
public class S2CBeamTest {

    private final int   sourceId;
    private final int   targetId;
    private final int   color;
    private final float width;
    private final int   duration;

    public S2CBeamTest(int sourceId, int targetId, int color, float width, int duration) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.color    = color;
        this.width    = width;
        this.duration = duration;
    }

    /**
     * Writes four ints and one float, 20 bytes in all; decode must read them in exactly this
     * order.
     */
    public static void encode(S2CBeamTest msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.sourceId);
        buf.writeInt(msg.targetId);
        buf.writeInt(msg.color);
        buf.writeFloat(msg.width);
        buf.writeInt(msg.duration);
    }

    public static S2CBeamTest decode(FriendlyByteBuf buf) {
        return new S2CBeamTest(
                buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readFloat(), buf.readInt());
    }

    public static void handle(S2CBeamTest msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps WorldBeamHandler from being loaded on a dedicated server,
        // where unsafeRunWhenOn skips the call.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                WorldBeamHandler.addBeam(
                        msg.sourceId, msg.targetId, msg.color, msg.width, msg.duration)));
        ctx.get().setPacketHandled(true);
    }
}

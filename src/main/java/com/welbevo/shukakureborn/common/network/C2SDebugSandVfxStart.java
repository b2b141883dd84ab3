/*
 * Asks the server to broadcast a sand visual effect that starts from the sender. The message
 * carries a shape, a material and a scale. The server picks the target point by a ray cast from
 * the sender and the duration from the shape, then hands S2CSandVfxStart to
 * NetworkHandler.sendToTrackingAndSelf. No world state is changed.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.sand.SandMaterialId;
import com.welbevo.shukakureborn.common.sand.SandShape;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class C2SDebugSandVfxStart {
    /**
     * Durations are in ticks: AURA lasts 160 and every other shape lasts 80.
     */
    private static final int STREAM_DURATION_TICKS = 80;
    private static final int AURA_DURATION_TICKS = 160;
    /**
     * The maximum ray length, also used to place the fallback target when nothing is hit.
     */
    private static final double RANGE = 13.0;

    private final SandShape shape;
    private final SandMaterialId materialId;
    private final float scale;

    /**
     * With no arguments, the message defaults to a STREAM of the default material at scale 1.
     */
    public C2SDebugSandVfxStart() {
        this(SandShape.STREAM, SandMaterialId.DEFAULT, 1.0f);
    }

    public C2SDebugSandVfxStart(SandShape shape, SandMaterialId materialId, float scale) {
        this.shape = shape;
        this.materialId = materialId;
        this.scale = scale;
    }

    public static void encode(C2SDebugSandVfxStart msg, FriendlyByteBuf buf) {
        // Enums travel as ordinals, so both sides must share the same enum order, and byOrdinal on
        // decode maps them back.
        buf.m_130130_(msg.shape.ordinal());
        buf.m_130130_(msg.materialId.ordinal());
        buf.writeFloat(msg.scale);
    }

    public static C2SDebugSandVfxStart decode(FriendlyByteBuf buf) {
        return new C2SDebugSandVfxStart(
                SandShape.byOrdinal(buf.m_130242_()),
                SandMaterialId.byOrdinal(buf.m_130242_()),
                buf.readFloat()
        );
    }

    public static void handle(C2SDebugSandVfxStart msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) {
                return;
            }

            Vec3 target = targetPos(sender);
            NetworkHandler.sendToTrackingAndSelf(
                    sender,
                    new S2CSandVfxStart(
                            sender.m_19879_(),
                            msg.shape,
                            msg.materialId,
                            target,
                            durationTicks(msg.shape),
                            msg.scale
                    )
            );
        });
        ctx.get().setPacketHandled(true);
    }

    private static Vec3 targetPos(ServerPlayer player) {
        // A non-null hit of any type other than MISS supplies its location as the target.
        HitResult hit = player.m_19907_(RANGE, 1.0f, false);
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
            return hit.m_82450_();
        }

        // When the ray misses or returns null, a point built from RANGE is returned instead, so
        // the effect always has a target.
        return player.m_146892_().m_82549_(player.m_20154_().m_82490_(RANGE));
    }

    private static int durationTicks(SandShape shape) {
        return shape == SandShape.AURA ? AURA_DURATION_TICKS : STREAM_DURATION_TICKS;
    }
}

/*
 * Carries the start of a sand visual effect from server to client: caster id, shape, material,
 * target point, duration in ticks and scale. The two enums travel as their ordinals and are
 * rebuilt through byOrdinal, so both sides must share the same constant order. handle calls
 * SandVfxRuntime.start on the client main thread once the client has a world. S2CSandVfxStop later
 * passes the same caster id and shape to SandVfxRuntime.stop.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.clans.sand.SandVfxRuntime;
import com.welbevo.shukakureborn.common.sand.SandMaterialId;
import com.welbevo.shukakureborn.common.sand.SandShape;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CSandVfxStart {
    private final int casterId;
    private final SandShape shape;
    private final SandMaterialId materialId;
    private final Vec3 targetPos;
    private final int durationTicks;
    private final float scale;

    public S2CSandVfxStart(int casterId, SandShape shape, SandMaterialId materialId, Vec3 targetPos, int durationTicks, float scale) {
        this.casterId = casterId;
        this.shape = shape;
        this.materialId = materialId;
        this.targetPos = targetPos;
        this.durationTicks = durationTicks;
        this.scale = scale;
    }

    public static void encode(S2CSandVfxStart msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.casterId);
        // Ordinals tie the wire format to declaration order, so reordering or inserting a
        // SandShape or SandMaterialId constant changes what the other side decodes.
        buf.m_130130_(msg.shape.ordinal());
        buf.m_130130_(msg.materialId.ordinal());
        // The target point goes out as three full doubles, so no precision is lost, and decode
        // feeds them to the Vec3 constructor in the same order.
        buf.writeDouble(msg.targetPos.f_82479_);
        buf.writeDouble(msg.targetPos.f_82480_);
        buf.writeDouble(msg.targetPos.f_82481_);
        buf.m_130130_(msg.durationTicks);
        buf.writeFloat(msg.scale);
    }

    public static S2CSandVfxStart decode(FriendlyByteBuf buf) {
        // The reads follow encode field by field: caster, shape ordinal, material ordinal, three
        // coordinates, duration, then scale.
        return new S2CSandVfxStart(
                buf.m_130242_(), 
                SandShape.byOrdinal(buf.m_130242_()), 
                SandMaterialId.byOrdinal(buf.m_130242_()), 
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), 
                buf.m_130242_(), 
                buf.readFloat()
        );
    }

    public static void handle(S2CSandVfxStart msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            // If the client has no world when the queued task runs, the start is dropped and not
            // kept for later.
            if (mc.f_91073_ == null) return;
            SandVfxRuntime.start(msg.casterId, msg.shape, msg.materialId, msg.targetPos, msg.durationTicks, msg.scale);
        }));
        ctx.get().setPacketHandled(true);
    }
}

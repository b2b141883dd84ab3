/*
 * Draws a short trail of dust particles between two entities on the client. The server sends only
 * the two entity ids. handle defers to handleClient, on the main thread and only on a client.
 * handleClient looks up both entities in the current level and spreads jittered particles along
 * the segment between their positions, each one drifting toward the second entity.
 */
package com.welbevo.shukakureborn.common.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Vector3f;

/**
 * S2C — Kodoku transfer effect. Causes a brief burst of purple particles
 * along the line between the two entities.
 */
public class S2CKodokuTransferVfx {

    private final int fromEntityId;
    private final int toEntityId;

    public S2CKodokuTransferVfx(int from, int to) {
        this.fromEntityId = from;
        this.toEntityId   = to;
    }

    public static void encode(S2CKodokuTransferVfx msg, FriendlyByteBuf buf) {
        // Both ids go out in the same encoding and order in which decode reads them back.
        buf.m_130130_(msg.fromEntityId);
        buf.m_130130_(msg.toEntityId);
    }

    public static S2CKodokuTransferVfx decode(FriendlyByteBuf buf) {
        return new S2CKodokuTransferVfx(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(S2CKodokuTransferVfx msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT, () -> () -> handleClient(msg))
        );
        ctx.get().setPacketHandled(true);
    }

    private static void handleClient(S2CKodokuTransferVfx msg) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded there is nothing to look up, so the packet is dropped.
        if (mc.f_91073_ == null) return;
        Entity from = mc.f_91073_.m_6815_(msg.fromEntityId);
        Entity to   = mc.f_91073_.m_6815_(msg.toEntityId);
        // If either id does not resolve on this client, nothing is drawn.
        if (from == null || to == null) return;

        Vec3 start = from.m_146892_();
        Vec3 end   = to.m_146892_();
        Vec3 dir   = end.m_82546_(start);
        double dist = dir.m_82553_();
        // Stops before normalizing a near-zero vector when the two positions coincide.
        if (dist < 0.01) return;
        Vec3 unit = dir.m_82541_();
        // Gives about five particles per block plus four. At dist 2, points is 14, and the loop's
        // inclusive bound yields 15 particles at t = 0, 1/14, ..., 1.
        int points = (int)(dist * 5) + 4;

        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            // Each axis gets a random offset within ±0.09 so the trail looks scattered.
            double jx = (Math.random() - 0.5) * 0.18;
            double jy = (Math.random() - 0.5) * 0.18;
            double jz = (Math.random() - 0.5) * 0.18;
            mc.f_91073_.m_7106_(
                    new DustParticleOptions(
                            new Vector3f(0.5f, 0.0f, 0.72f), 0.75f),
                    start.f_82479_ + unit.f_82479_ * dist * t + jx,
                    start.f_82480_ + unit.f_82480_ * dist * t + jy,
                    start.f_82481_ + unit.f_82481_ * dist * t + jz,
                    unit.f_82479_ * 0.08, unit.f_82480_ * 0.08, unit.f_82481_ * 0.08);
        }
    }
}

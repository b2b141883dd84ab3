/*
 * Carries a dashing entity's network id and the x and z of its look direction from server to
 * client. On the client it puts a six-tick hide timer in the entity's persistent data and spawns
 * one dash particle at its position, moving along that horizontal direction.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet: spawns dash particles at a player who just dashed
 * and briefly hides their model.
 */
public class DashEffectS2CPacket {

    /**
     * The client-level entity id, looked up with the client's own level rather than by UUID.
     */
    private final int entityId;
    /**
     * The look vector's y is never sent, so the particle always gets zero vertical speed.
     */
    private final double vx;
    private final double vz;

    public DashEffectS2CPacket(int entityId, double vx, double vz) {
        this.entityId = entityId;
        this.vx = vx;
        this.vz = vz;
    }

    /**
     * The field order here must match decode: int, double, double.
     */
    public static void encode(DashEffectS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeDouble(msg.vx);
        buf.writeDouble(msg.vz);
    }

    public static DashEffectS2CPacket decode(FriendlyByteBuf buf) {
        return new DashEffectS2CPacket(buf.readInt(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(DashEffectS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs handleClient only on the client dist, keeping the client-only classes
        // it uses out of the call elsewhere.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> handleClient(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static void handleClient(DashEffectS2CPacket msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no client level, or an entity not loaded on this client, the effect is skipped.
        if (level == null) return;
        Entity entity = level.m_6815_(msg.entityId);
        if (entity == null) return;

        // Hide the entity's model for 6 ticks (300ms)
        entity.getPersistentData().m_128405_("dash_render_hide_timer", 6);

        // Spawn dash particles at the entity's position
        level.m_7106_(
                ParticleRegistry.DASH_EFFECT.get(),
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                msg.vx, 0.0, msg.vz
        );
    }
}

/*
 * Fills the area around the sending player with three kinds of smoke particle, handled on the
 * server. The packet carries a UUID, a position and an alpha. Encode and decode pass these in the
 * same order: UUID, x, y, z, alpha. The handler takes the particle centre from the sender itself
 * and passes alpha as the final argument of each particle send.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class SpawnParticlesPacket {
    private final UUID playerUUID;
    /**
     * Carried on the wire in field order. The handler positions particles from the sender entity
     * instead.
     */
    private final double x, y, z;
    private final float alpha;

    public SpawnParticlesPacket(UUID playerUUID, double x, double y, double z, float alpha) {
        this.playerUUID = playerUUID;
        this.x = x;
        this.y = y;
        this.z = z;
        this.alpha = alpha;
    }

    public static void encode(SpawnParticlesPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerUUID);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.alpha);
    }

    public static SpawnParticlesPacket decode(FriendlyByteBuf buffer) {
        return new SpawnParticlesPacket(
                buffer.m_130259_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readFloat()
        );
    }

    public static void handle(SpawnParticlesPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender or a level that is not a ServerLevel skips the whole effect
            // silently.
            if (player != null) {
                Level level = player.m_9236_();
                if (level instanceof ServerLevel serverLevel) {
                    // Centred on where the sender stands, not on the position it sent
                    for (int i = 0; i < 150; i++) {
                        // X and Z draws are shifted by 0.5 before doubling, so they spread to both
                        // sides. A draw of 0.25 gives -0.5 and 0.75 gives 0.5.
                        double offsetX = (serverLevel.f_46441_.m_188500_() - 0.5D) * 2.0D;
                        // Y is only doubled, with no shift, so the offset cannot drop below twice
                        // the smallest draw. A draw of 0.25 gives 0.5 above the sender's Y.
                        double offsetY = (serverLevel.f_46441_.m_188500_() + 0.0D) * 2.0D;
                        double offsetZ = (serverLevel.f_46441_.m_188500_() - 0.5D) * 2.0D;

                        // Passes a count of 1 and zero spread arguments, so each call places a
                        // single particle at the computed point, with packet.alpha as the last
                        // argument.
                        serverLevel.m_8767_(ParticleRegistry.SMOKE_PARTICLE.get(),
                                player.m_20185_() + offsetX, player.m_20186_() + offsetY, player.m_20189_() + offsetZ,
                                1, 0, 0, 0, packet.alpha);

                        // The bomb variant reuses the same offsets, so it overlaps the plain smoke
                        // at each point.
                        serverLevel.m_8767_(ParticleRegistry.SMOKE_PARTICLE_BOMB.get(),
                                player.m_20185_() + offsetX, player.m_20186_() + offsetY, player.m_20189_() + offsetZ,
                                1, 0, 0, 0, packet.alpha);
                        // The lethal bomb variant is placed at that same point too, completing the
                        // three particles per pass.
                        serverLevel.m_8767_(ParticleRegistry.SMOKE_PARTICLE_BOMB_LETHAL.get(),
                                player.m_20185_() + offsetX, player.m_20186_() + offsetY, player.m_20189_() + offsetZ,
                                1, 0, 0, 0, packet.alpha);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}

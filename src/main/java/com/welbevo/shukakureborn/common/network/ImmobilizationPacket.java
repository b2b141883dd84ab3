/*
 * Tells clients to freeze or release an entity, named by its network id, for a number of ticks.
 * The immobilize and release factories build it. The fields travel as id, flag, duration, and on
 * the client they are passed unchanged to ImmobilizationHandler.handlePacket.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.handlers.ImmobilizationHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ImmobilizationPacket {
        private final int entityId;
        private final boolean immobilize;
        private final int duration; // in ticks

        public ImmobilizationPacket(int entityId, boolean immobilize, int duration) {
                this.entityId = entityId;
                this.immobilize = immobilize;
                this.duration = duration;
        }

        public static ImmobilizationPacket immobilize(LivingEntity entity, int durationTicks) {
                return new ImmobilizationPacket(entity.m_19879_(), true, durationTicks);
        }

        /**
         * A release sends false with a duration of 0.
         */
        public static ImmobilizationPacket release(LivingEntity entity) {
                return new ImmobilizationPacket(entity.m_19879_(), false, 0);
        }

        /**
         * Write order must match read: int id, boolean flag, int duration.
         */
        public static void write(ImmobilizationPacket packet, FriendlyByteBuf buf) {
                buf.writeInt(packet.entityId);
                buf.writeBoolean(packet.immobilize);
                buf.writeInt(packet.duration);
        }

        public static ImmobilizationPacket read(FriendlyByteBuf buf) {
                return new ImmobilizationPacket(
                        buf.readInt(),
                        buf.readBoolean(),
                        buf.readInt()
                );
        }

        /**
         * The handler is queued for the main thread and runs only on the client dist; elsewhere
         * the queued work does nothing.
         */
        public static void handle(ImmobilizationPacket packet, Supplier<NetworkEvent.Context> ctx) {
                ctx.get().enqueueWork(() ->
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                                () -> ImmobilizationHandler.handlePacket(
                                        packet.entityId,
                                        packet.immobilize,
                                        packet.duration
                                )
                        )
                );
                ctx.get().setPacketHandled(true);
        }
}

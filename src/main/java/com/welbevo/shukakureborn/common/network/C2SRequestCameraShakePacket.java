/*
 * Client request, keyed by the id of a StoneSandwichEntity. It shakes the camera for the jutsu's
 * owner and target when they are server players, and immobilizes the target. The id is resolved
 * only in the sender's own level, so an id for another entity type, or one not found there, ends
 * the work. The owner and target come from the entity itself, not from the packet.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneSandwichEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestCameraShakePacket {

    private final int sandwichId;

    public C2SRequestCameraShakePacket(int sandwichId) {
        this.sandwichId = sandwichId;
    }

    public static C2SRequestCameraShakePacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        return new C2SRequestCameraShakePacket(id);
    }

    public static void encode(C2SRequestCameraShakePacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.sandwichId);
    }

    public static void handle(C2SRequestCameraShakePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;

            Level level = sender.m_9236_();
            // The pattern match checks and casts in one step. A level that is not a ServerLevel
            // ends the work.
            if (!(level instanceof ServerLevel serverLevel)) return;

            Entity entity = serverLevel.m_6815_(pkt.sandwichId);
            if (!(entity instanceof StoneSandwichEntity jutsuEntity)) return;

            LivingEntity owner = jutsuEntity.getOwner();
            LivingEntity target = jutsuEntity.getTarget();

            if (target instanceof ServerPlayer spTarget) {
                // Target and owner get identical arguments (25f, 4f, 20, 40), centred on each
                // player's own position.
                EntityCameraShake.cameraShake(spTarget.m_9236_(), spTarget.m_20182_(), 25f, 4f, 20, 40);
            }

            if (owner instanceof ServerPlayer spOwner) {
                EntityCameraShake.cameraShake(spOwner.m_9236_(), spOwner.m_20182_(), 25f, 4f, 20, 40);
            }

            // The target must be non-null and pass m_6084_. ImmobilizationPacket.immobilize then
            // gets a duration of 160, and the packet goes to clients near the target through
            // sendNearby.
            if (target != null && target.m_6084_()) {
                int duration = 160;
                ImmobilizationPacket immPacket = ImmobilizationPacket.immobilize(target, duration);
                NetworkHandler.sendNearby(target, immPacket);
            }
        });
        context.setPacketHandled(true);
    }
}

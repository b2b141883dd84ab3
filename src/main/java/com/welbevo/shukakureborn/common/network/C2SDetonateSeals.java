/*
 * Detonates bomb seals owned by the sender and carries no payload. The server searches a box
 * around the sender for both loose and attached seal entities. It calls detonate on each one whose
 * owner UUID matches the sender's.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.entity.BombSealAttachedEntity;
import com.welbevo.shukakureborn.common.entity.BombSealEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

/** Detonates the sender's seals within range. */
public class C2SDetonateSeals {

    /**
     * Encode and decode are both empty because the packet's arrival is the whole message.
     */
    public static void encode(C2SDetonateSeals msg, FriendlyByteBuf buf) {}

    public static C2SDetonateSeals decode(FriendlyByteBuf buf) {
        return new C2SDetonateSeals();
    }

    public static void handle(C2SDetonateSeals msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            Level level = player.m_9236_();
            // The search box is derived from the sender's box with 256.0, and only seals inside it
            // are considered.
            AABB searchBox = player.m_20191_().m_82400_(256.0);

            // Detonate loose seals belonging to this player
            for (BombSealEntity seal : level.m_45976_(BombSealEntity.class, searchBox)) {
                UUID owner = seal.getOwnerUUID();
                // Seals with no owner are skipped, and equals is called on the non-null stored
                // UUID, so an ownerless seal cannot throw.
                if (owner != null && owner.equals(player.m_20148_())) {
                    seal.detonate();
                }
            }

            // Detonate attached seals belonging to this player
            for (BombSealAttachedEntity seal : level.m_45976_(BombSealAttachedEntity.class, searchBox)) {
                UUID owner = seal.getOwnerUUID();
                if (owner != null && owner.equals(player.m_20148_())) {
                    seal.detonate();
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Toggles patrol for the sender's clones, meaning PlayerCloneEntity instances whose owner UUID
 * equals the sender's. They are found by m_6443_ in a box built from the sender's bounding box
 * with 32.0. The request carries an optional patrol radius.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.entity.PlayerCloneEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

public record C2STogglePatrol(int radius) {
    public static void encode(C2STogglePatrol m, FriendlyByteBuf buf) {
        // The radius goes through m_130130_ and comes back through m_130242_, so these two calls
        // must stay paired.
        buf.m_130130_(m.radius);
    }

    public static C2STogglePatrol decode(FriendlyByteBuf buf) {
        return new C2STogglePatrol(buf.m_130242_());
    }

    public static void handle(C2STogglePatrol m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            List<PlayerCloneEntity> clones = sp.m_284548_().m_6443_(PlayerCloneEntity.class, sp.m_20191_().m_82400_(32.0), c -> sp.m_20148_().equals(c.getOwnerUUID()));
            if (clones.isEmpty()) return;
            // The toggle applies to the whole group. If any clone is patrolling, all stop; only
            // when none is patrolling do all start. For example, three clones with one active all
            // become inactive.
            boolean anyActive = clones.stream().anyMatch(PlayerCloneEntity::isPatrolActive);
            boolean enable = !anyActive;
            // A radius of zero or less falls back to 12. The radius is applied only when enabling,
            // and a disable leaves each clone's radius as it was.
            int radius = m.radius() > 0 ? m.radius() : 12;
            for (PlayerCloneEntity c : clones) {
                c.setPatrolActive(enable);
                if (enable) c.setPatrolRadius(radius);
            }

            // The sound pitch signals the result: 1.2 when enabled, 0.9 when disabled.
            sp.m_6330_(SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS, 0.6F, enable ? 1.2F : 0.9F);
        });
        ctx.get().setPacketHandled(true);
    }
}

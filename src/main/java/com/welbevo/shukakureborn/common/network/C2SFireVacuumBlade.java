/*
 * Fieldless client request to fire one loaded vacuum blade. On the server thread it reads the ammo
 * count kept in the player's persistent data, then plays an animation and a sound and spawns a
 * WindShurikenEntity. Last, it stores and syncs the lowered count.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.entity.elements.wind.WindShurikenEntity;
import com.welbevo.shukakureborn.util.AnimHelper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: fire one vacuum blade loaded by VacuumBladeJutsu. */
public class C2SFireVacuumBlade {

    /**
     * Nothing is written, and decode reads nothing back, because the request carries no data.
     */
    public static void encode(C2SFireVacuumBlade msg, FriendlyByteBuf buf) {}

    public static C2SFireVacuumBlade decode(FriendlyByteBuf buf) {
        return new C2SFireVacuumBlade();
    }

    public static void handle(C2SFireVacuumBlade msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // The server's own count decides, not the client's.
            int ammo = player.getPersistentData().m_128451_("sr_vacuum_blade_ammo");
            // A key that was never set reads as 0, so a player who never loaded blades fires
            // nothing.
            if (ammo <= 0) return;

            Level level = player.m_9236_();
            AnimHelper.playOnce(player, "shukakureborn:jutsu/firethrow_jutsu");
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12417_, SoundSource.PLAYERS, 1.0F, 0.8F);
            level.m_7967_(new WindShurikenEntity(level, player));

            // With 3 blades the count becomes 2, which is saved under the same key and sent to the
            // client.
            ammo -= 1;
            player.getPersistentData().m_128405_("sr_vacuum_blade_ammo", ammo);
            NetworkHandler.send(player, new S2CSyncVacuumBladeAmmo(ammo));
        });
        ctx.get().setPacketHandled(true);
    }
}

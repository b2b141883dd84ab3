/*
 * Fires a wind bullet, gated by the sr_wind_ammo int in the player's persistent data. Unlike the
 * stone shot, the bullet is spawned before the ammo is decremented. The new count is sent through
 * NetworkHandler.send rather than the channel directly.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.entity.elements.wind.WindBulletEntity;
import com.welbevo.shukakureborn.util.AnimHelper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class C2SFireWindBullet {

    public static void encode(C2SFireWindBullet msg, FriendlyByteBuf buf) {
        // no data needed
    }

    public static C2SFireWindBullet decode(FriendlyByteBuf buf) {
        return new C2SFireWindBullet();
    }

    public static void handle(C2SFireWindBullet msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Verificar munición del servidor (no confiar en el cliente)
            int ammo = player.getPersistentData().m_128451_("sr_wind_ammo");

            // With zero or negative ammo the whole branch is skipped: no animation, sound, bullet
            // or sync.
            if (ammo > 0) {
                Level level = player.m_9236_();

                AnimHelper.playOnce(player,
                        "shukakureborn:jutsu/firethrow_jutsu");

                // Sonido
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12417_, SoundSource.PLAYERS, 1.0F, 1.5F);

                // Spawn bala
                WindBulletEntity bullet = new WindBulletEntity(level, player, 3.5, 0.5f);
                level.m_7967_(bullet);

                // Consumir munición
                ammo -= 1;
                player.getPersistentData().m_128405_("sr_wind_ammo", ammo);

                // Sincronizar al cliente
                NetworkHandler.send(player, new S2CSyncWindAmmo(ammo));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

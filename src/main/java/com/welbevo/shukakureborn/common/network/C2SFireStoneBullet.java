/*
 * Stone ammo is kept as an int under sr_stone_ammo in the player's persistent data. The handler
 * checks it, decrements it and syncs it to the sender before anything is spawned. It then plays
 * the earth launch animation and a sound, and spawns an EntityStoneBullet with damage 20.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneBullet;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Fires a stone bullet from the sender, consuming one stored stone ammo. */
public class C2SFireStoneBullet {

    public static void encode(C2SFireStoneBullet msg, FriendlyByteBuf buf) {}

    public static C2SFireStoneBullet decode(FriendlyByteBuf buf) {
        return new C2SFireStoneBullet();
    }

    public static void handle(C2SFireStoneBullet msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            int ammo = player.getPersistentData().m_128451_("sr_stone_ammo");
            // At zero or below nothing happens: no ammo change, sync, animation, sound or bullet.
            if (ammo <= 0) return;
            // The count is decremented and saved before the spawn. For example, 3 stored becomes
            // 2, and the client is told 2 during the same handling.
            ammo--;
            player.getPersistentData().m_128405_("sr_stone_ammo", ammo);
            NetworkHandler.Channel.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncStoneAmmo(ammo));

            Level level = player.m_9236_();
            AnimHelper.playOnce(player,
                    "shukakureborn:jutsu/earth_launch");
            // Volume is 0.9, and pitch is 0.9 plus a random term scaled by 0.2.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.STONE_BULLET_SHOOT.get(), SoundSource.PLAYERS, 0.9F, 0.9F + player.m_217043_().m_188501_() * 0.2F);

            Vec3 spawnPos = player.m_146892_().m_82492_(0.0, 0.3, 0.0).m_82549_(player.m_20154_().m_82490_(0.5));
            EntityStoneBullet bullet = new EntityStoneBullet(level, player);
            bullet.m_146884_(spawnPos);
            bullet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.8F, 1.0F);
            // Damage is set after aiming and before the entity is added, so it is in place when
            // the bullet enters the world.
            bullet.setDamage(20.0F);
            level.m_7967_(bullet);
        });
        ctx.get().setPacketHandled(true);
    }
}

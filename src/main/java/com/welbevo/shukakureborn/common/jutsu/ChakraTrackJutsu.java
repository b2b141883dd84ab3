/*
 * An item that, when used on the server, plays two sounds at the player, starts an animation
 * through the Epic Fight library, and sends that player a packet with glow set to true. No
 * cooldown is set and nothing here sends glow false, so every use repeats all three steps.
 */
package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SetGlowS2CPacket;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ChakraTrackJutsu extends Item {
    public ChakraTrackJutsu(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server runs this branch, which is why the later cast of player to ServerPlayer
        // for the packet send sits inside it.
        if (!level.f_46443_) { // Sadece server tarafında çalışsın
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                ModSounds.CHAKRA_TRACK.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
            // A path the animation manager does not know leaves anim null, and playEFAnimation
            // then does nothing.
            playEFAnimation("shukakureborn:jutsu/jutsuinvisible/jutsuinvisible", player);
            // Paketi gönder
            NetworkHandler.send((ServerPlayer) player, new SetGlowS2CPacket(true));
        }
        
        // The same stack is returned unchanged on both sides.
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }
    
    private static void playEFAnimation(String path, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(path);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        // A player without an Epic Fight patch, or an unknown path, skips the animation silently.
        if (patch != null && anim != null) {
            patch.playAnimationSynchronized(anim, 0f);
        }
    }

}

package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.client.renderer.PlayerRenderHandler;
import com.welbevo.shukakureborn.common.network.InvisibilityStatePacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * The countdown and the invisible state are kept per player, keyed by UUID, so each holder of this
 * item has their own timer and state.
 */
public class InvisibilityItem extends Item {
    private final Map<UUID, Long> invisibilityStartTimes = new HashMap<>();
    private final Set<UUID> invisiblePlayers = new HashSet<>();

    public InvisibilityItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        if (!world.f_46443_) {
            // Visible state is restored and broadcast first, so a cast made while already
            // invisible shows the player during the animation.
            PlayerRenderHandler.setInvisibilityActive(false);
            PlayerRenderHandler.setPlayerOpacity(1.0f);
            System.out.println("InvisibilityItem used"); // Debugging
            world.m_7106_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 0.0, 0.0, 0.0);
            playerEFAnimations("shukakureborn:jutsu/invisibility/invisibility", player);
            invisibilityStartTimes.put(player.m_20148_(), world.m_46467_() + 18); // Delay before invisibility takes effect (20 ticks = 1 second)
            invisiblePlayers.remove(player.m_20148_());
            InvisibilityStatePacket packet = new InvisibilityStatePacket(false, player.m_20148_());
            NetworkHandler.sendAll(packet);
        }
        return super.m_7203_(world, player, hand);
    }

    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int itemSlot, boolean isSelected) {
        super.m_6883_(stack, world, entity, itemSlot, isSelected);
        if (!world.f_46443_ && entity instanceof Player player) {
            boolean isShiftPressed = player.m_6144_();
            UUID playerId = player.m_20148_();
            Long startTime = invisibilityStartTimes.get(playerId);

            // Measured in game time per player. Invisibility starts 18 ticks after the cast,
            // about 0.9 s at 20 per second. Sneaking cannot cancel during the countdown because
            // this branch is checked first.
            if (startTime != null) {
                // The entry is removed when it fires, so the sound and the packet go out once
                // per cast.
                if (world.m_46467_() >= startTime) {
                    invisibilityStartTimes.remove(playerId);
                    invisiblePlayers.add(playerId);
                    PlayerRenderHandler.setInvisibilityActive(true);
                    world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
                    PlayerRenderHandler.setPlayerOpacity(0.0f);

                    // Sync to all players
                    InvisibilityStatePacket packet = new InvisibilityStatePacket(true, player.m_20148_());
                    NetworkHandler.sendAll(packet);
                }
            } else if (invisiblePlayers.contains(playerId) && isShiftPressed) {
                // Cancelling needs both this player's active state and m_6144_, and only works
                // after the countdown has ended.
                invisiblePlayers.remove(playerId);
                PlayerRenderHandler.setInvisibilityActive(false);
                PlayerRenderHandler.setPlayerOpacity(1.0f);
                // Sync to all players
                InvisibilityStatePacket packet = new InvisibilityStatePacket(false, player.m_20148_());
                NetworkHandler.sendAll(packet);
            }
        }
    }

    /**
     * Plays the invisibility animation through the player's Epic Fight patch, using the
     * synchronized call so other players see it too.
     */
    public void playerEFAnimations(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(
                "shukakureborn:jutsu/invisibility/invisibility");
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        patch.playAnimationSynchronized(anim, 0.0f);
    }
}

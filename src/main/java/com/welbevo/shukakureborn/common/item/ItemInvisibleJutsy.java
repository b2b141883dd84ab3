/*
 * Runs an invisibility jutsu in two stages. Using the item on the side where the level flag
 * f_46443_ is set records a deadline in a static map keyed by player UUID and plays the first Epic
 * Fight animation. A player tick handler checks that map on every tick. Once the player's tick
 * counter reaches the deadline on that same side, it sends particle, sound and teleport packets to
 * the server, plays the second animation and drops the entry. The static teleport routine searches
 * nearby columns for a solid block with two empty blocks above it.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.PlaySoundPacket;
import com.welbevo.shukakureborn.common.network.SpawnParticlesPacketInvisibleJutsu;
import com.welbevo.shukakureborn.common.network.TeleportPlayerPacket;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mod.EventBusSubscriber
public class ItemInvisibleJutsy extends Item {
    /**
     * Shared by the use handler and the static tick handler. Each player has at most one pending
     * deadline, and using the item again before the deadline overwrites it with a later one.
     */
    private static final Map<UUID, Integer> playerAnimationEndTimes = new ConcurrentHashMap<>();
    /**
     * Delay between the first animation and the follow-up effects; a tick counter of 100 at use
     * gives a deadline of 123.
     */
    private static final int ANIMATION_DURATION_TICKS = 23;

    public ItemInvisibleJutsy(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {

        // Only this side records a deadline, and the tick handler fires and removes entries only
        // when the player's level has the same flag set.
        if (world.f_46443_) {
            int endTime = player.f_19797_ + ANIMATION_DURATION_TICKS;
            playerAnimationEndTimes.put(player.m_20148_(), endTime);

            // First animation
            playAnimation("shukakureborn:jutsu/jutsuinvisible/jutsuinvisible", player);
        }

        return super.m_7203_(world, player, hand);
    }

    private void playAnimation(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(animPath);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);

        patch.playAnimationSynchronized(anim, 0.0F);
    }
    /**
     * Does the same lookup and playback as playAnimation, but is static so the static tick handler
     * can call it without an item instance.
     */
    private static void playFollowUpAnimation(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(animPath);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);

        patch.playAnimationSynchronized(anim, 0.0F);
    }
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        UUID playerUUID = player.m_20148_();

        // Check if we need to handle the animation for this player
        Integer endTime = playerAnimationEndTimes.get(playerUUID);
        // Players with no pending deadline cost one map lookup per tick and nothing else.
        if (endTime != null) {
            // Fires on the first tick at or after the deadline, so the sequence still runs if the
            // exact tick is not observed.
            if (player.f_19797_ >= endTime) {
                // Animation has finished, execute the code
                if (player.m_9236_().f_46443_) {
                    // The effects are sent before the teleport request, so they carry the position
                    // the player is leaving.
                    NetworkHandler.sendServer(new SpawnParticlesPacketInvisibleJutsu(player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 0.5f));
                    NetworkHandler.sendServer(new PlaySoundPacket(player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.0f, 1.0f));
                    NetworkHandler.sendServer(new PlaySoundPacket(player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.INVISIBLE_JUTSU.get(), SoundSource.PLAYERS, 1.0f, 1.0f));

                    // Ask the server to teleport the player
                    NetworkHandler.sendServer(new TeleportPlayerPacket(playerUUID));
                    // The entry is removed only inside this branch, which makes the sequence run
                    // once; ticks where the flag is unset leave the entry in place.
                    playFollowUpAnimation("shukakureborn:jutsu/jutsuinvisible/jutsuinvisible2", player);
                    // Remove the player's UUID from the map
                    playerAnimationEndTimes.remove(playerUUID);
                }
            }
        }
    }



    // Teleports the player to a random standable spot 10 to 30 blocks away
    public static void teleportPlayerToRandomLocation(Player player) {
        Level world = player.m_9236_();
        double originalX = player.m_20185_();
        double originalY = player.m_20186_();
        double originalZ = player.m_20189_();

        // Each attempt picks a new column; if all 100 attempts fail, the player is put back at the
        // coordinates read above.
        for (int i = 0; i < 100; i++) {  // Try up to 100 times
            // The offset is (random - 0.5) * 60 per axis, so a random value of 0.8 gives +18 and
            // 0.1 gives -24; Y starts at the player's own height.
            double newX = originalX + (world.f_46441_.m_188500_() - 0.5) * 60;
            double newZ = originalZ + (world.f_46441_.m_188500_() - 0.5) * 60;
            double newY = originalY;

            // Check distance
            double distance = Math.sqrt(Math.pow(newX - originalX, 2) + Math.pow(newZ - originalZ, 2));
            // Only horizontal distance is checked, and a candidate closer than 10 blocks uses up
            // an attempt; with both offsets near 30, the distance can reach about 42.
            if (distance < 10) continue;  // Try again if too close

            // Start from the player's current Y
            BlockPos newPos = new BlockPos((int)Math.floor(newX), (int)Math.floor(newY), (int)Math.floor(newZ));

            // Go downward until we find a solid block or reach the bottom of the world
            while (world.m_8055_(newPos).m_60795_() && newY > world.m_141937_()) {
                // Scans down one block at a time from the player's Y, so spots above the player
                // are never reached; if the starting block fails the m_60795_ check, the loop does
                // not run at all.
                newY--;
                newPos = new BlockPos((int)Math.floor(newX), (int)Math.floor(newY), (int)Math.floor(newZ));
            }

            // Check if this is a valid position
            if (!world.m_8055_(newPos).m_60795_() &&
                    world.m_8055_(newPos.m_7494_()).m_60795_() &&
                    world.m_8055_(newPos.m_6630_(2)).m_60795_()) {
                // Found a valid position, teleport here
                System.out.println("Teleporting player to: " + newX + ", " + newY + ", " + newZ);
                // Keeps the candidate's fractional X and Z; a solid block at Y 63 puts the player
                // at Y 64.
                player.m_6021_(newX, newY + 1, newZ);  // Add 1 to Y to stand on top of the block
                return;
            }

            System.out.println("Invalid teleport location: " + newX + ", " + newY + ", " + newZ);
        }

        // If we couldn't find a valid position, stay in place
        System.out.println("Failed to find a valid teleport location");
        // Reached only after all 100 attempts fail.
        player.m_6021_(originalX, originalY, originalZ);  // Return to original position
    }
}

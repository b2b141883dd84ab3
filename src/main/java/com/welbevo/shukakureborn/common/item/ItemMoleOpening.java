/*
 * Makes an item that, on the server, looks for another player along the user's line of sight and,
 * if one is found, plays a cast sound, an animation and a cracking sound, then stores a pending
 * sequence for the user in a static map keyed by UUID. A Forge player-tick handler reads that map
 * on every fifth server tick of each player. It counts down and steps through states -1, 0, 1 and
 * 2: fracture the ground and drop below the start, move under the target, fracture and rise at the
 * target, then play a hit animation, shake the camera and restore the user's flags. The item use
 * and the tick handler share only the map.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.LevelUtil;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * This registration lets the static onPlayerTick receive player ticks, so sequences advance even
 * when the item is no longer held.
 */
@Mod.EventBusSubscriber
public class ItemMoleOpening extends Item {

    public ItemMoleOpening(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        // Entries are only added on the server side, which is the only side the tick handler acts
        // on.
        if (!world.f_46443_) {
            Player targetPlayer = getPlayerLookingAt(player, world);

            // With no player in sight nothing is stored, and the super call below still decides
            // the result.
            if (targetPlayer != null) {
                world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5F, 1.0F);

                // One block below the caster at cast time, stored as newPosition for the first
                // fracture and the drop.
                Vec3 newPosition = player.m_20182_().m_82520_(0, -1, 0);


                playerEFAnimations("shukakureborn:jutsu/jutsumoleopening/mole_opening", player);
                world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.CRACKING_EARTH.get(), SoundSource.PLAYERS, 1.5F, 1.0F);

                // put replaces any running sequence of this caster. With ticksLeft 14 the
                // countdown goes 14, 9, 4, -1, so state -1 acts on the fourth qualifying tick. The
                // target's vector is captured once here, so later moves of the target are not
                // followed.
                teleportDataMap.put(player.m_20148_(), new TeleportData(14, -1, targetPlayer.m_20182_(), newPosition));
            }
        }
        return super.m_7203_(world, player, hand);
    }

    // Advances each pending teleport sequence once every 5 ticks
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Each caster's sequence advances on every fifth tick of its own server player, so other
        // players and the client's copy of the caster do not change its pace.
        if (event.phase == TickEvent.Phase.END) {
            if (event.side.isClient() || event.player.f_19797_ % 5 != 0) return;

            Player player = event.player;
            UUID playerUUID = player.m_20148_();

            if (teleportDataMap.containsKey(playerUUID)) {
                TeleportData data = teleportDataMap.get(playerUUID);
                // A record with ticksLeft above zero is only counted down by 5. Each state action
                // runs once ticksLeft reaches zero or below, then stores the next state.
                if (data.ticksLeft > 0) {
                    teleportDataMap.put(playerUUID, new TeleportData(data.ticksLeft - 5, data.state, data.targetLocation, data.newPosition));
                } else {
                    if (data.state == -1) {
                        // State -1 fractures the ground at the start spot and sends the caster 4
                        // below it. It also sets the flags and f_19794_ that state 2 later resets.
                        LevelUtil.circleSlamFracture(player, player.m_9236_(), data.newPosition, 2, true);
                        player.m_6021_(data.newPosition.f_82479_, data.newPosition.f_82480_ - 4, data.newPosition.f_82481_);
                        player.m_150110_().f_35934_ = true;
                        player.m_150110_().f_35936_ = false;
                        player.f_19794_ = true;
                        player.m_6885_();
                        // 40 takes eight decrements (40 to 0), so state 0 acts on the ninth
                        // qualifying tick, about 45 ticks later.
                        teleportDataMap.put(playerUUID, new TeleportData(40, 0, data.targetLocation, data.newPosition));
                    } else if (data.state == 0) {
                        // The caster is put 4 below the target's position recorded at cast time,
                        // not below the target's current position.
                        player.m_6021_(data.targetLocation.f_82479_, data.targetLocation.f_82480_ - 4, data.targetLocation.f_82481_);
                        teleportDataMap.put(playerUUID, new TeleportData(20, 1, data.targetLocation, data.newPosition));
                    } else if (data.state == 1) {

                        // m_20242_(true) is set before lifting the caster one block above the
                        // recorded target spot. State 2 sets it back to false.
                        LevelUtil.circleSlamFracture(player, player.m_9236_(), data.targetLocation, 2, true);
                        player.m_20242_(true);
                        player.m_6021_(data.targetLocation.f_82479_, data.targetLocation.f_82480_ + 1, data.targetLocation.f_82481_);
                        teleportDataMap.put(playerUUID, new TeleportData(5, 2, data.targetLocation, data.newPosition));
                    } else if (data.state == 2) {

                        // Unlike the earlier states, this uses the caster's current position minus
                        // one, not a stored vector.
                        Vec3 targetLocation = player.m_20182_().m_82520_(0, -1, 0);
                        playMoleHitAnimation("shukakureborn:jutsu/jutsumoleopening/mole_opening", player);
                        LevelUtil.circleSlamFracture(player, player.m_9236_(), targetLocation, 2, true);
                        player.m_6021_(targetLocation.f_82479_, targetLocation.f_82480_ + 1, targetLocation.f_82481_);

                        player.m_20242_(false);
                        // Arguments after the position are 5.0f, 0.03f, 35 and 20 as cameraShake
                        // expects them; changing them alters the shake's reach and length.
                        EntityCameraShake.cameraShake(
                                player.m_9236_(),
                                player.m_20182_(),
                                5.0f,
                                0.03f,
                                35,
                                20
                        );

                        AnimationEvent.TimeStampedEvent.create(0.40f, Animations.ReusableSources.FRACTURE_GROUND_SIMPLE, AnimationEvent.Side.CLIENT)
                                .params(new Vec3f(0.0F, -0.24F, -2.0F), Armatures.BIPED.toolR, 1.1, 0.55f);
                        // Removing the entry ends the sequence; later ticks find no key and do
                        // nothing for this player. The flags are then reset from m_7500_() rather
                        // than to fixed values.
                        teleportDataMap.remove(playerUUID);
                        player.f_19794_ = false;
                        player.m_150110_().f_35934_ = player.m_7500_();
                        player.m_150110_().f_35936_ = player.m_7500_();
                        player.m_6885_();
                    }
                }
            }
        }
    }

    /**
     * Casts a 10-block ray from m_20299_ along m_20252_, stopped at the first block outline,
     * fluids ignored. Entities other than the caster in the segment's box, grown by 1, are tested.
     * The first Player whose box, grown by 0.3, meets the segment is returned. If several qualify,
     * list order decides. Example: a wall 4 blocks away shortens the segment to 4, so a player
     * behind it is not found.
     */
    private static Player getPlayerLookingAt(Player player, Level world) {
        Vec3 startVec = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20252_(1.0F);
        Vec3 endVec = startVec.m_82549_(lookVec.m_82490_(10));

        HitResult blockHitResult = world.m_45547_(new ClipContext(startVec, endVec, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // With no block in range the hit point is the ray's end, giving 10.
        double maxDistance = blockHitResult.m_82450_().m_82554_(startVec);

        Vec3 expandedEndVec = startVec.m_82549_(lookVec.m_82490_(maxDistance));
        AABB aabb = new AABB(startVec, expandedEndVec).m_82377_(1, 1, 1);

        List<Entity> entities = world.m_45933_(player, aabb);
        for (Entity entity : entities) {
            if (entity instanceof Player targetPlayer) {
                AABB entityAABB = entity.m_20191_().m_82400_(0.3);
                Vec3 entityHitVec = entityAABB.m_82371_(startVec, expandedEndVec).orElse(null);

                if (entityHitVec != null) {
                    return targetPlayer;
                }
            }
        }
        return null;
    }

    public void playerEFAnimations(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath("shukakureborn:jutsu/jutsumoleopening/mole_opening");
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        patch.playAnimationSynchronized(anim, 0.0f);
    }

    public static void playMoleHitAnimation(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath("shukakureborn:jutsu/jutsumoleopening/mole_hit");
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        patch.playAnimationSynchronized(anim, 0.0f);
    }

    /**
     * Holds at most one sequence per caster UUID. In the code shown, an entry is removed only in
     * state 2.
     */
    private static final ConcurrentHashMap<UUID, TeleportData> teleportDataMap = new ConcurrentHashMap<>();

    /**
     * ticksLeft counts down in steps of 5. state is -1, 0, 1 or 2. targetLocation is the target's
     * vector at cast time, and newPosition is the caster's start lowered by one.
     */
    public static class TeleportData {
        public int ticksLeft;
        public int state;
        public Vec3 targetLocation;
        public Vec3 newPosition;

        public TeleportData(int ticksLeft, int state, Vec3 targetLocation, Vec3 newPosition) {
            this.ticksLeft = ticksLeft;
            this.state = state;
            this.targetLocation = targetLocation;
            this.newPosition = newPosition;
        }
    }
}

/*
 * Runs a two-stage freeze on the server, kept in the entity's persistent NBT. On the first tick it
 * sets a mark and a 200-tick countdown, then counts down once per tick. At zero it holds the
 * entity where it stands, clears the mark and timer and, for players, plays a falling transition
 * and arms a 20-tick delay. When that delay ends a ground-stun animation plays. If the effect ends
 * early, the removal hook does the same release and plays any pending ground stun.
 */
package com.welbevo.shukakureborn.common.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class FreezeEffect extends MobEffect {
    private static final String FREEZE_MARK_KEY = "FreezeMark";
    private static final String FREEZE_TIMER_KEY = "FreezeTimer";
    private static final String ANIMATION_TIMER_KEY = "AnimationTimer";
    private static final int FREEZE_DURATION_TICKS = 200;
    private static final int ANIMATION_DELAY_TICKS = 20;

    public FreezeEffect(MobEffectCategory pCategory, int pColor) {
        super(pCategory, pColor);
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        // Only the server advances the counters; on the client this method goes straight to the
        // superclass call.
        if (!pLivingEntity.m_9236_().m_5776_()) {
            CompoundTag entityData = pLivingEntity.getPersistentData();

            if (pLivingEntity.m_21023_(this)) {
                // No mark means a fresh freeze. After a release clears the mark, an effect that is
                // still active starts a new 200-tick cycle here on the next tick.
                if (!entityData.m_128441_(FREEZE_MARK_KEY)) {
                    entityData.m_128379_(FREEZE_MARK_KEY, true);
                    entityData.m_128405_(FREEZE_TIMER_KEY, FREEZE_DURATION_TICKS);
                } else {
                    int freezeTimer = entityData.m_128451_(FREEZE_TIMER_KEY);
                    // Trace: the mark is set with 200, later ticks bring it to 0, and the release
                    // branch runs on the 201st tick after the mark was set.
                    if (freezeTimer > 0) {
                        entityData.m_128405_(FREEZE_TIMER_KEY, freezeTimer - 1);
                    } else {
                        // Teleporting to its own coordinates and zeroing velocity stop the entity
                        // in place. Removing both keys lets the freeze restart if the effect is
                        // still active.
                        pLivingEntity.m_6021_(pLivingEntity.m_20185_(), pLivingEntity.m_20186_(), pLivingEntity.m_20189_());
                        pLivingEntity.m_20334_(0, 0, 0);
                        entityData.m_128473_(FREEZE_MARK_KEY);
                        entityData.m_128473_(FREEZE_TIMER_KEY);

                        if (pLivingEntity instanceof Player player) {
                            playerEFAnimations("shukakureborn:effectanimations/transitiontofalling", player);
                            // Arms the delay counted down below; the ground stun plays once it
                            // reads 0.
                            entityData.m_128405_(ANIMATION_TIMER_KEY, ANIMATION_DELAY_TICKS);
                        }
                    }
                }
            }

            // Sits outside the effect check, so it runs on the release tick too and drops 20 to 19
            // at once. On the tick it reads 0, the stun plays and the key is removed, so it plays
            // only once.
            if (entityData.m_128441_(ANIMATION_TIMER_KEY)) {
                int animTimer = entityData.m_128451_(ANIMATION_TIMER_KEY);
                if (animTimer > 0) {
                    entityData.m_128405_(ANIMATION_TIMER_KEY, animTimer - 1);
                } else {
                    if (pLivingEntity instanceof Player player) {
                        playGroundStunAnimation("shukakureborn:effectanimations/groundstun", player);
                    }
                    entityData.m_128473_(ANIMATION_TIMER_KEY);
                }
            }
        }
        super.m_6742_(pLivingEntity, pAmplifier);
    }

    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // The effect is gone (removed or run out) but FreezeMark may still be true, so the same
        // release steps run and no mark or timer outlives the effect. A pending groundstun plays now.
        CompoundTag entityData = pLivingEntity.getPersistentData();
        // A missing key reads as false, so the release runs only while a freeze is marked.
        if (entityData.m_128471_(FREEZE_MARK_KEY)) {
            pLivingEntity.m_6021_(pLivingEntity.m_20185_(), pLivingEntity.m_20186_(), pLivingEntity.m_20189_());
            pLivingEntity.m_20334_(0, 0, 0);
            entityData.m_128473_(FREEZE_MARK_KEY);
            entityData.m_128473_(FREEZE_TIMER_KEY);
        }
        if (entityData.m_128441_(ANIMATION_TIMER_KEY)) {
            if (pLivingEntity instanceof Player player) {
                playGroundStunAnimation("shukakureborn:effectanimations/groundstun", player);
            }
            entityData.m_128473_(ANIMATION_TIMER_KEY);
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        // True makes the tick logic run on every tick, which both countdowns depend on.
        return true;
    }

    /**
     * Finds the animation by path through Epic Fight's animation manager and plays it through the
     * player's living-entity patch, synchronised to other players.
     */
    public void playerEFAnimations(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(animPath);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        patch.playAnimationSynchronized(anim, 0.0F);
    }

    /**
     * Same steps as playerEFAnimations, used for the ground-stun animation.
     */
    public void playGroundStunAnimation(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(animPath);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        patch.playAnimationSynchronized(anim, 0.0F);
    }
}

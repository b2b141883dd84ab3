/*
 * Turns poison into a delayed heart-attack death, tracked in the entity's persistent NBT on the
 * server. Each tick with the effect counts down from 200. At zero a 78-tick death timer starts,
 * and players get a heart-attack animation. When that timer ends, a player is killed and the
 * effect is removed from any entity. Forge handlers clear all three keys when the effect is
 * removed or expires.
 */
package com.welbevo.shukakureborn.common.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mod.EventBusSubscriber
public class PoisonedEffect extends MobEffect {
    private static final String POISON_MARK_KEY = "PoisonMark";
    private static final String POISON_TIMER_KEY = "PoisonTimer";
    private static final String DEATH_ANIMATION_TIMER_KEY = "DeathAnimationTimer";
    private static final int POISON_DURATION_TICKS = 200;
    private static final int DEATH_ANIMATION_DURATION_TICKS = 78;

    public PoisonedEffect(MobEffectCategory pCategory, int pColor) {
        super(pCategory, pColor);
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        if (!pLivingEntity.m_9236_().m_5776_()) {
            CompoundTag entityData = pLivingEntity.getPersistentData();

            // POISON_MARK_KEY and POISON_TIMER_KEY are not removed here but when the effect is
            // cured or runs out (below), so a later application starts a fresh count.
            if (pLivingEntity.m_21023_(this)) {
                int poisonTimer = entityData.m_128451_(POISON_TIMER_KEY);

                // A missing key reads as 0, so a new application lands here. A spent timer lands
                // here too, so during the 78-tick death countdown the poison count restarts from
                // 200.
                if (!entityData.m_128441_(POISON_MARK_KEY) || poisonTimer <= 0) {
                    entityData.m_128379_(POISON_MARK_KEY, true);
                    entityData.m_128405_(POISON_TIMER_KEY, POISON_DURATION_TICKS);
                } else {
                    poisonTimer--;
                    entityData.m_128405_(POISON_TIMER_KEY, poisonTimer);

                    // Trace: stored as 200, one decrement per later tick reaches 0 on the 200th. A
                    // death timer starts only if none is already running.
                    if (poisonTimer <= 0 && !entityData.m_128441_(DEATH_ANIMATION_TIMER_KEY)) {
                        entityData.m_128405_(DEATH_ANIMATION_TIMER_KEY, DEATH_ANIMATION_DURATION_TICKS);
                        if (pLivingEntity instanceof Player player) {
                            playerEFAnimations("shukakureborn:effectanimations/heartattack", player);
                        }
                    }
                }
            }

            // Runs on the same tick the timer is set and decrements before the test, so a stored
            // 78 ends with the kill 77 ticks later.
            if (entityData.m_128441_(DEATH_ANIMATION_TIMER_KEY)) {
                int deathAnimTimer = entityData.m_128451_(DEATH_ANIMATION_TIMER_KEY);
                deathAnimTimer--;

                if (deathAnimTimer <= 0) {
                    if (pLivingEntity instanceof Player player) {
                        // Only players are killed; other entities just lose the effect.
                        player.m_6074_();
                    }
                    entityData.m_128473_(DEATH_ANIMATION_TIMER_KEY);
                    // Removing the effect raises MobEffectEvent.Remove, which onRemove handles by
                    // clearing the countdown keys.
                    pLivingEntity.m_21195_(this);
                } else {
                    entityData.m_128405_(DEATH_ANIMATION_TIMER_KEY, deathAnimTimer);
                }
            }
        }
        super.m_6742_(pLivingEntity, pAmplifier);
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        // Remove gives the effect directly, while Expired gives only the instance, so the effect
        // is read from it below.
        if (event.getEffect() instanceof PoisonedEffect) clearCountdown(event.getEntity());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance().m_19544_() instanceof PoisonedEffect) clearCountdown(event.getEntity());
    }

    /** The count and a heart attack it began go with the effect. */
    private static void clearCountdown(LivingEntity entity) {
        CompoundTag entityData = entity.getPersistentData();
        entityData.m_128473_(POISON_MARK_KEY);
        entityData.m_128473_(POISON_TIMER_KEY);
        entityData.m_128473_(DEATH_ANIMATION_TIMER_KEY);
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        // True makes the countdowns advance on every tick.
        return true;
    }

    /**
     * Finds the animation by path and plays it synchronised through the player's Epic Fight
     * living-entity patch.
     */
    public void playerEFAnimations(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(animPath);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        patch.playAnimationSynchronized(anim, 0.0F);
    }
}

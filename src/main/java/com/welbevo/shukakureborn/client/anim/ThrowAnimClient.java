/*
 * Plays the THROW_L animation on a living entity through reflection and falls back to the m_21011_
 * call with the main hand if any step throws.
 */
package com.welbevo.shukakureborn.client.anim;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ThrowAnimClient {
    public static void play(Entity entity) {
        // IMPORTANT: client-side only call
        if (entity instanceof LivingEntity le) {
            try {
                // EpicFightのアニメーションをリフレクションで再生
                Class<?> modAnims = Class.forName("com.welbevo.shukakureborn.common.ef.ModAnimations");
                // The null argument reads THROW_L as a static field.
                Object anim = modAnims.getField("THROW_L").get(null);

                var capUtils = Class.forName("yesman.epicfight.api.utils.CapabilityUtils");
                var patch = capUtils.getMethod("getEntityPatch", LivingEntity.class)
                        .invoke(null, le);
                // The lookup uses the patch's runtime class, so a null patch throws here and lands
                // in the fallback.
                var animator = patch.getClass().getMethod("getAnimator").invoke(patch);
                Class<?> animCls = Class.forName("yesman.epicfight.api.animation.Animation");
                animator.getClass().getMethod("playAnimation", animCls, float.class)
                        .invoke(animator, anim, 0.0f);
            } catch (Throwable t) {
                // 例外が出ても安全にバニラアニメへ
                le.m_21011_(InteractionHand.MAIN_HAND, true);
            }
        }
    }
}

// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Plays one animation at a time for a patch; null means the entity is back to its living motion. */
public class Animator {
    protected final LivingEntityPatch<?> entitypatch;
    private StaticAnimation playing, reserved;
    private float elapsedTime;

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public void playAnimation(StaticAnimation animation, float convertTimeModifier) {
        playing = animation;
        reserved = null;
        elapsedTime = 0;
    }

    /** Plays next when the current animation ends. */
    public void reserveAnimation(StaticAnimation animation) {
        reserved = animation;
    }

    public StaticAnimation getPlayingAnimation() {
        return playing;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    /** One tick (1/20 s) at the animation's play speed; at its end it loops, goes on to the reserved one, or stops. */
    public void tick() {
        StaticAnimation a = playing;
        if (a == null) return;
        float speed = a.getProperty(StaticAnimationProperty.PLAY_SPEED_MODIFIER)
                .map(m -> m.modify(a, entitypatch, 1.0F, elapsedTime)).orElse(1.0F);
        elapsedTime += 0.05F * speed;
        float total = a.getTotalTime();
        if (elapsedTime < total) return;
        if (a.isRepeat() && total > 0) {
            elapsedTime %= total;
        } else if (reserved != null) {
            playAnimation(reserved, 0.0F);
        } else {
            playing = null;
            elapsedTime = 0;
        }
    }
}

// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.LevelUtil;

public class Animations {
    public static StaticAnimation BIPED_IDLE;

    public static void build() {
        BIPED_IDLE = new StaticAnimation(true, "biped/living/idle", Armatures.BIPED);
    }

    public static class ReusableSources {
        /** Params: offset, joint, radius. Fractures the ground around the entity. */
        public static final AnimationEvent.AnimationEventConsumer FRACTURE_GROUND_SIMPLE = (patch, animation, params) ->
                LevelUtil.circleSlamFracture(patch.getOriginal(), patch.getOriginal().m_9236_(), patch.getOriginal().m_20182_(),
                        ((Number) params[2]).doubleValue(), false);
    }
}

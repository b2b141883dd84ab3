// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** The animator of an entity in a client level. */
public class ClientAnimator extends Animator {
    public ClientAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
    }

    /** The current frame of all layers (joints at rest: no keyframes are loaded). */
    public Pose getComposedLayerPose(float partialTicks) {
        return new Pose();
    }
}

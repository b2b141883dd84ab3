// Stand-in for GeckoLib (see README): only what the mod calls, plain behaviour.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** What a controller's handler sees for one frame. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float limbSwingAmount;
    AnimationController<T> controller;

    public AnimationState(T animatable, float limbSwingAmount) {
        this.animatable = animatable;
        this.limbSwingAmount = limbSwingAmount;
    }

    public T getAnimatable() {
        return animatable;
    }

    public float getLimbSwingAmount() {
        return limbSwingAmount;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}

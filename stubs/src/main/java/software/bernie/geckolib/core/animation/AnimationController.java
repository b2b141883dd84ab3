// Stand-in for GeckoLib (see README): only what the mod calls, plain behaviour.
package software.bernie.geckolib.core.animation;

import java.util.function.Function;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** Plays the RawAnimation its handler picks each frame, stage by stage. */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    private RawAnimation current;
    private int stage;
    private double stageStart, tick;
    private boolean finished;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    /** The stage now playing, or null when stopped. */
    public RawAnimation.Stage getCurrentStage() {
        return current == null ? null : current.getAnimationStages().get(stage);
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            current = null;
        } else if (!animation.equals(current)) {
            current = animation;
            stage = 0;
            stageStart = tick;
            finished = false;
        }
    }

    /** True once the last stage, played once, has run its length (or when nothing plays). */
    public boolean hasAnimationFinished() {
        return current == null || finished;
    }

    /** One frame at the given tick: advances the stages (lengths in seconds by animation name, looked up as they play), then asks the handler. */
    public void process(AnimationState<T> state, double tick, Function<String, Float> lengths) {
        this.tick = tick;
        while (current != null && !finished) {
            RawAnimation.Stage s = current.getAnimationStages().get(stage);
            double length = lengths.apply(s.animationName()) * 20.0;
            if (s.loop() || tick - stageStart < length) break;
            if (stage + 1 < current.getAnimationStages().size()) {
                stage++;
                stageStart += length;
            } else {
                finished = true;
            }
        }
        state.controller = this;
        if (stateHandler.handle(state) == PlayState.STOP) current = null;
    }
}

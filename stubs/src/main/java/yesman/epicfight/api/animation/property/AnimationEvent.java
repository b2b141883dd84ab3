// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Stores the consumer, side and params but never fires them, unlike Epic Fight, whose animations
 * run their time-stamped events during play.
 */
public class AnimationEvent {
    public enum Side {
        CLIENT, SERVER, BOTH
    }

    @FunctionalInterface
    public interface AnimationEventConsumer {
        void fire(LivingEntityPatch<?> entitypatch, StaticAnimation animation, Object[] params);
    }

    protected final AnimationEventConsumer event;
    protected final Side side;
    protected Object[] params = new Object[0];

    protected AnimationEvent(AnimationEventConsumer event, Side side) {
        this.event = event;
        this.side = side;
    }

    /** An event fired when the playing animation reaches its time (seconds). */
    public static class TimeStampedEvent extends AnimationEvent {
        public final float time;

        private TimeStampedEvent(float time, AnimationEventConsumer event, Side side) {
            super(event, side);
            this.time = time;
        }

        public static TimeStampedEvent create(float time, AnimationEventConsumer event, Side side) {
            return new TimeStampedEvent(time, event, side);
        }

        public TimeStampedEvent params(Object... params) {
            this.params = params;
            return this;
        }
    }
}

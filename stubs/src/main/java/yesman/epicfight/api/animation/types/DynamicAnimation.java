// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation.types;

public abstract class DynamicAnimation {
    protected final float convertTime;
    protected final boolean repeat;

    protected DynamicAnimation(float convertTime, boolean repeat) {
        this.convertTime = convertTime;
        this.repeat = repeat;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /** Length in seconds at speed 1. */
    public abstract float getTotalTime();
}

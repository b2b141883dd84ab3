// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation;

public enum LivingMotions {
    IDLE, WALK, RUN, KNEEL
}

// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.world.damagesource;

public enum StunType {
    LONG
}

// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation.types;

/** A state an animation puts its entity in while it plays. */
public final class EntityState<T> {
    public static final EntityState<Boolean> MOVEMENT_LOCKED = new EntityState<>();
}

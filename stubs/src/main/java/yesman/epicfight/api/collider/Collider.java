// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.collider;

/** The hit volume of an attack animation. */
public interface Collider {
}

// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation;

/** An animation's root-motion keyframes (none are loaded). */
public class TransformSheet {
}

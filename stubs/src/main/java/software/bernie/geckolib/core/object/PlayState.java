// Stand-in for GeckoLib (see README): only what the mod calls, plain behaviour.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE, STOP
}

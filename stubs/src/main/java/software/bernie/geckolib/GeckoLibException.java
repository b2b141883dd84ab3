// Stand-in for GeckoLib (see README): only what the mod calls, plain behaviour.
package software.bernie.geckolib;

import net.minecraft.resources.ResourceLocation;

/** Thrown when a model or animation file an animatable needs is not there. */
public class GeckoLibException extends RuntimeException {
    public GeckoLibException(ResourceLocation fileLocation, String message) {
        super(fileLocation + ": " + message);
    }
}

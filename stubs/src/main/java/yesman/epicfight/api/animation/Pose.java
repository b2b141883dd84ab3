// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** A frame's local joint transforms. No keyframe data is loaded, so every joint is at rest. */
public class Pose {
    public OpenMatrix4f get(String joint) {
        return new OpenMatrix4f();
    }
}

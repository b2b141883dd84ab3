// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {
    public ActionAnimation(float convertTime, String path, Armature armature) {
        super(convertTime, false, path, armature);
    }
}

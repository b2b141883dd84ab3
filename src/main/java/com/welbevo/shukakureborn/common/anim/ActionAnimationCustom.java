/*
 * Extends ActionAnimation with one immutable flag, repeatPlay, fixed at construction and read
 * through isRepeat(); the other constructor arguments pass unchanged to the superclass.
 */
package com.welbevo.shukakureborn.common.anim;

import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.model.Armature;

public class ActionAnimationCustom extends ActionAnimation {

    private final boolean repeat;

    public ActionAnimationCustom(float convertTime, boolean repeatPlay, String path, Armature armature) {
        super(convertTime, path, armature);
        this.repeat = repeatPlay;
    }

    public boolean isRepeat() {
        return this.repeat;
    }
}

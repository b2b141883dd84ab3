// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;

/** An action with one attack phase: antic, contact and recovery times (seconds), hitting with a collider on a joint. */
public class AttackAnimation extends ActionAnimation {
    public final float antic, contact, recovery;
    public final Collider collider;
    public final Joint colliderJoint;

    public AttackAnimation(float convertTime, float antic, float contact, float recovery, Collider collider, Joint colliderJoint, String path, Armature armature) {
        super(convertTime, path, armature);
        this.antic = antic;
        this.contact = contact;
        this.recovery = recovery;
        this.collider = collider;
        this.colliderJoint = colliderJoint;
    }
}

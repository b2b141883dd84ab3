// Stand-in for GeckoLib (see README): only what the mod calls, plain behaviour.
package software.bernie.geckolib.core.animatable.model;

/** A model bone and its rotation (radians) for the frame. */
public class CoreGeoBone {
    public final String name;
    private float rotX, rotY;

    public CoreGeoBone(String name) {
        this.name = name;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }
}

// Stand-in for AAA Particles (see README): only what the mod calls, plain behaviour.
package mod.chloeprime.aaaparticles.api.client.effekseer;

import java.util.ArrayList;
import java.util.List;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;

/** A playing effect instance (recorded, not drawn). */
public class ParticleEmitter {
    /** Emitters playing now. */
    public static final List<ParticleEmitter> ACTIVE = new ArrayList<>();

    @FunctionalInterface
    public interface PreDrawCallback {
        void accept(ParticleEmitter emitter, float partialTicks);
    }

    public final EffectDefinition definition;
    public final float[] position = new float[3], rotation = new float[3], scale = {1, 1, 1};
    private final List<PreDrawCallback> callbacks = new ArrayList<>();
    private boolean stopped;

    public ParticleEmitter(EffectDefinition definition) {
        this.definition = definition;
    }

    public void setPosition(float x, float y, float z) {
        position[0] = x;
        position[1] = y;
        position[2] = z;
    }

    public void setRotation(float x, float y, float z) {
        rotation[0] = x;
        rotation[1] = y;
        rotation[2] = z;
    }

    public void setScale(float x, float y, float z) {
        scale[0] = x;
        scale[1] = y;
        scale[2] = z;
    }

    public void addPreDrawCallback(PreDrawCallback callback) {
        callbacks.add(callback);
    }

    public void stop() {
        stopped = true;
        ACTIVE.remove(this);
    }

    public boolean exists() {
        return !stopped;
    }

    /** Host, once per frame: runs each playing emitter's callbacks, as before drawing it. */
    public static void preDrawAll(float partialTicks) {
        for (ParticleEmitter e : new ArrayList<>(ACTIVE)) {
            for (PreDrawCallback c : new ArrayList<>(e.callbacks)) if (e.exists()) c.accept(e, partialTicks);
        }
    }
}

// Stand-in for AAA Particles (see README): only what the mod calls, plain behaviour.
package mod.chloeprime.aaaparticles.client.registry;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import net.minecraft.resources.ResourceLocation;

public class EffectDefinition {
    public final ResourceLocation id;

    public EffectDefinition(ResourceLocation id) {
        this.id = id;
    }

    /** Starts a new emitter of this effect. */
    public ParticleEmitter play() {
        ParticleEmitter emitter = new ParticleEmitter(this);
        ParticleEmitter.ACTIVE.add(emitter);
        return emitter;
    }
}

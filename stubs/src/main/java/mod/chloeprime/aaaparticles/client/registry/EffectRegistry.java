// Stand-in for AAA Particles (see README): only what the mod calls, plain behaviour.
package mod.chloeprime.aaaparticles.client.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class EffectRegistry {
    private static final Map<ResourceLocation, EffectDefinition> EFFECTS = new HashMap<>();

    /** The effect whose file assets/NS/effeks/PATH.efkefc is on the class path, else null. */
    public static EffectDefinition get(ResourceLocation id) {
        return EFFECTS.computeIfAbsent(id, l -> EffectRegistry.class.getResource("/assets/" + l.m_135827_() + "/effeks/" + l.m_135815_() + ".efkefc") == null
                ? null : new EffectDefinition(l));
    }
}

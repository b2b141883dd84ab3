// Stand-in for Photon (see README): only what the mod calls, plain behaviour.
package com.lowdragmc.photon.client.fx;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class FXHelper {
    private static final Map<ResourceLocation, FX> CACHE = new HashMap<>();

    /** The effect whose file assets/NS/fx/PATH.fx is on the class path, else null. */
    public static FX getFX(ResourceLocation location) {
        return CACHE.computeIfAbsent(location, l -> FXHelper.class.getResource("/assets/" + l.m_135827_() + "/fx/" + l.m_135815_() + ".fx") == null
                ? null : new FX(l));
    }
}

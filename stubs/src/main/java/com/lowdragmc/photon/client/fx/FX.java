// Stand-in for Photon (see README): only what the mod calls, plain behaviour.
package com.lowdragmc.photon.client.fx;

import net.minecraft.resources.ResourceLocation;

/** A loaded effect project. */
public class FX {
    public final ResourceLocation fxLocation;

    public FX(ResourceLocation fxLocation) {
        this.fxLocation = fxLocation;
    }
}

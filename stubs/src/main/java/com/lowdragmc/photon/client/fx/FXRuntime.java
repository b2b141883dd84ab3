// Stand-in for Photon (see README): only what the mod calls, plain behaviour.
package com.lowdragmc.photon.client.fx;

import java.util.List;

/** A started effect (recorded, not drawn). */
public class FXRuntime {
    private final EntityEffect effect;
    private boolean alive = true;

    FXRuntime(EntityEffect effect) {
        this.effect = effect;
    }

    public boolean isAlive() {
        return alive;
    }

    /** Ends the effect (force: at once rather than letting particles fade; no particle lives here) and unbinds it. */
    public void destroy(boolean force) {
        alive = false;
        List<EntityEffect> list = EntityEffect.CACHE.get(effect.entity);
        if (list != null) {
            list.remove(effect);
            if (list.isEmpty()) EntityEffect.CACHE.remove(effect.entity);
        }
    }
}

// Stand-in for Photon (see README): only what the mod calls, plain behaviour.
package com.lowdragmc.photon.client.fx;

import com.google.common.collect.MapMaker;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.joml.Vector3f;

/** An effect bound to an entity, following it at an offset. */
public class EntityEffect {
    /** Started effects by the entity they follow. */
    public static final Map<Entity, List<EntityEffect>> CACHE = new MapMaker().weakKeys().makeMap();

    public enum AutoRotate {
        NONE, LOOK
    }

    public final FX fx;
    public final Level level;
    public final Entity entity;
    public final AutoRotate autoRotate;
    private boolean allowMulti = true;
    private Vector3f offset = new Vector3f();
    private FXRuntime runtime;

    public EntityEffect(FX fx, Level level, Entity entity, AutoRotate autoRotate) {
        this.fx = fx;
        this.level = level;
        this.entity = entity;
        this.autoRotate = autoRotate;
    }

    public void setAllowMulti(boolean allowMulti) {
        this.allowMulti = allowMulti;
    }

    public void setOffset(Vector3f offset) {
        this.offset = offset;
    }

    public Vector3f getOffset() {
        return offset;
    }

    public FXRuntime getRuntime() {
        return runtime;
    }

    /** Binds and starts the effect; without allowMulti nothing starts while the entity already has this FX. */
    public void start() {
        List<EntityEffect> list = CACHE.computeIfAbsent(entity, e -> new ArrayList<>());
        if (!allowMulti && list.stream().anyMatch(e -> e.fx == fx)) return;
        runtime = new FXRuntime(this);
        list.add(this);
    }
}

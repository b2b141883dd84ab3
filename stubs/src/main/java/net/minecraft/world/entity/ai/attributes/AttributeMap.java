// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** The entity's instance of the attribute, made on first use; null if its type does not have it. */
    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, supplier::m_22250_);
    }

    public boolean m_22171_(Attribute attribute) { return instances.get(attribute) != null || supplier.m_22258_(attribute); }

    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = m_22146_(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return inst.m_22135_();
    }

    public void m_22161_(Multimap<Attribute, AttributeModifier> mods) {
        mods.forEach((a, m) -> {
            AttributeInstance inst = m_22146_(a);
            if (inst != null) inst.m_22130_(m);
        });
    }

    public void m_22178_(Multimap<Attribute, AttributeModifier> mods) {
        mods.forEach((a, m) -> {
            AttributeInstance inst = m_22146_(a);
            if (inst != null) {
                inst.m_22130_(m);
                inst.m_22118_(m);
            }
        });
    }

    /** getDirtyAttributes: the client-syncable instances changed since the last call. */
    public Set<AttributeInstance> m_22145_() {
        Set<AttributeInstance> out = new LinkedHashSet<>();
        for (AttributeInstance inst : instances.values()) {
            if (inst.dirty && inst.m_22099_().m_22086_()) out.add(inst);
            inst.dirty = false;
        }
        return out;
    }

    /** getSyncableAttributes: the client-syncable instances. */
    public Collection<AttributeInstance> m_22170_() {
        return instances.values().stream().filter(i -> i != null && i.m_22099_().m_22086_()).toList();
    }

    /** Copies base values and permanent modifiers from another map (as on respawn). */
    public void m_22159_(AttributeMap other) {
        other.instances.values().forEach(o -> {
            AttributeInstance inst = m_22146_(o.m_22099_());
            if (inst != null) inst.m_22102_(o);
        });
    }
}

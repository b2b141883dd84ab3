// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    AttributeSupplier(Map<Attribute, Double> bases) { this.bases = Map.copyOf(bases); }

    public static Builder m_22244_() { return new Builder(); }

    public boolean m_22258_(Attribute attribute) { return bases.containsKey(attribute); }

    /** A fresh instance with this supplier's base value, or null if the attribute is not supplied. */
    public AttributeInstance m_22250_(Attribute attribute) {
        Double base = bases.get(attribute);
        if (base == null) return null;
        AttributeInstance inst = new AttributeInstance(attribute);
        inst.m_22100_(base);
        return inst;
    }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }

        public Builder m_22268_(Attribute attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); }
    }
}

// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new LinkedHashSet<>();
    private double baseValue;
    /** Changed since the server last sent it. */
    boolean dirty;

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.m_22082_(); }

    public Attribute m_22099_() { return attribute; }

    public double m_22115_() { return baseValue; }

    public void m_22100_(double value) {
        dirty |= value != baseValue;
        baseValue = value;
    }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public boolean m_22109_(AttributeModifier mod) { return modifiers.containsKey(mod.m_22209_()); }

    public Collection<AttributeModifier> m_22122_() { return modifiers.values(); }

    public void m_22118_(AttributeModifier mod) {
        if (modifiers.putIfAbsent(mod.m_22209_(), mod) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        dirty = true;
    }

    public void m_22125_(AttributeModifier mod) {
        m_22118_(mod);
        permanent.add(mod.m_22209_());
    }

    public void m_22130_(AttributeModifier mod) { m_22120_(mod.m_22209_()); }

    public void m_22120_(UUID id) {
        dirty |= modifiers.remove(id) != null;
        permanent.remove(id);
    }

    /** Base, plus additions; times (1 + sum of MULTIPLY_BASE); times each (1 + MULTIPLY_TOTAL); clamped by the attribute. */
    public double m_22135_() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1.0 + m.m_22218_();
        return attribute.m_6740_(r);
    }

    /** Copies the base value and the permanent modifiers of another instance (as on respawn). */
    public void m_22102_(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        permanent.clear();
        // Only the other instance's permanent modifiers are carried over here, so its transient
        // ones are dropped. In Minecraft, replaceFrom copies every modifier, transient and
        // permanent alike, along with the base value.
        for (UUID id : other.permanent) m_22125_(other.modifiers.get(id));
        dirty = true;
    }
}

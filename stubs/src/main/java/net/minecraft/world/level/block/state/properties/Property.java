// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with its finite list of allowed values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name; this.values = List.copyOf(values);
    }

    public String m_61708_() { return name; }
    public List<T> m_6908_() { return values; }
    @Override public String toString() { return name; }
}

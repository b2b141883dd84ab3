// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag of a registry; its members are put in by code (there are no data packs), and keys are interned. */
public final class TagKey<T> {
    private static final Map<String, TagKey<?>> KEYS = new HashMap<>();
    private final ResourceKey<?> registry;
    private final ResourceLocation location;
    private final Set<Object> members = new HashSet<>();

    private TagKey(ResourceKey<?> registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<?> registry, ResourceLocation location) {
        return (TagKey<T>) KEYS.computeIfAbsent(registry + " / " + location, k -> new TagKey<>(registry, location));
    }

    public ResourceLocation f_203868_() { return location; }

    public TagKey<T> with(Object... values) {
        members.addAll(java.util.List.of(values));
        return this;
    }

    public boolean contains(Object value) { return members.contains(value); }

    @Override public String toString() { return "TagKey[" + registry + " / " + location + "]"; }
}

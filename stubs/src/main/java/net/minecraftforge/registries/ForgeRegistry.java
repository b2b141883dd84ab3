// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A registry: names to values and back, one per registry key. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    private final ResourceKey<V> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> names = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<V> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> of(ResourceKey<V> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key, k -> new ForgeRegistry<>(key));
    }

    /** Every registry, blocks first and items second (entries of later ones refer to them), then as made. */
    public static List<ForgeRegistry<?>> all() {
        List<ForgeRegistry<?>> list = new ArrayList<>(List.of((ForgeRegistry<?>) ForgeRegistries.BLOCKS, (ForgeRegistry<?>) ForgeRegistries.ITEMS));
        for (ForgeRegistry<?> r : REGISTRIES.values()) if (!list.contains(r)) list.add(r);
        return list;
    }

    @Override
    public ResourceKey<V> getRegistryKey() {
        return key;
    }

    @Override
    public void register(String key, V value) {
        // Here a name without a namespace gets minecraft. Forge instead prefixes the id of the mod
        // being loaded.
        register(new ResourceLocation(key), value);
    }

    @Override
    public void register(ResourceLocation name, V value) {
        if (values.containsKey(name)) throw new IllegalStateException("Duplicate entry " + name + " in registry " + key.m_135782_());
        if (names.containsKey(value)) throw new IllegalStateException("Value registered twice: " + name + " and " + names.get(value));
        values.put(name, value);
        names.put(value, name);
    }

    @Override
    public V getValue(ResourceLocation name) {
        // An unknown name gives null here. Forge gives a defaulted registry's default instead,
        // such as air for blocks.
        return values.get(name);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return names.get(value);
    }
}

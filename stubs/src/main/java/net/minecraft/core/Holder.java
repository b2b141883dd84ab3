// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;

/** A reference to a registered value; as patched by Forge it is also a Supplier. */
public interface Holder<T> extends Supplier<T> {
    T m_203334_();
    @Override default T get() { return m_203334_(); }

    static <T> Holder<T> m_205709_(T value) { return () -> value; }

    /** A registered value together with its registry key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        public ResourceKey<T> m_205785_() { return key; }
        @Override public T m_203334_() { return value; }
    }
}

// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.core;

import java.util.function.Supplier;

/** A reference to a registered value; as patched by Forge it is also a Supplier. */
public interface Holder<T> extends Supplier<T> {
    T m_203334_();
    @Override default T get() { return m_203334_(); }

    static <T> Holder<T> m_205709_(T value) { return () -> value; }
}

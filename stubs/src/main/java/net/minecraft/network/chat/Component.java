// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    default net.minecraft.util.FormattedCharSequence m_7532_() { return this::getString; }

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent m_237115_(String key) { return m_237110_(key); }
    /** A translatable text; no language is loaded, so its plain text is the key, as for a missing translation. */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key); }
}

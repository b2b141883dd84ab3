// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;

    MutableComponent(String text, String key) { this.text = text; this.key = key; }
    /** Colours do not change the plain text. */
    public MutableComponent m_130940_(ChatFormatting f) { return this; }
    @Override public String getString() { return text != null ? text : key; }
    @Override public String toString() { return getString(); }
}

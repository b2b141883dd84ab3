// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;
    StringTag(String value) { this.value = value; }
    public String getAsString() { return value; }
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    /**
     * Backslashes stay unescaped here, while the game escapes them and may quote with ' instead.
     */
    @Override public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }
}

// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] value;
    IntArrayTag(int[] value) { this.value = value; }
    public int[] getAsIntArray() { return value; }
    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public Tag m_6426_() { return new IntArrayTag(value.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    /**
     * Values here are separated by a comma and a space, while the game prints them without spaces,
     * as [I;1,2,3].
     */
    @Override public String toString() { return Arrays.toString(value).replace("[", "[I;"); }
}

// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Byte, short, int, long, float and double tags: the type id and the number. */
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;
    NumericTag(byte id, Number value) { this.id = id; this.value = value; }
    public Number getAsNumber() { return value; }
    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return value + switch (id) { case TAG_BYTE -> "b"; case TAG_LONG -> "L"; case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; }; }
}

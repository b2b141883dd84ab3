// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A value in an NBT tree; ids are the NBT type ids. write/read use the NBT binary payload format. */
public interface Tag {
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

    byte m_7060_();
    Tag m_6426_();
    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case TAG_BYTE: return new NumericTag(id, in.readByte());
            case 2: return new NumericTag(id, in.readShort());
            case TAG_INT: return new NumericTag(id, in.readInt());
            case TAG_LONG: return new NumericTag(id, in.readLong());
            case TAG_FLOAT: return new NumericTag(id, in.readFloat());
            case TAG_DOUBLE: return new NumericTag(id, in.readDouble());
            case TAG_STRING: return new StringTag(in.readUTF());
            case TAG_LIST: return ListTag.readPayload(in);
            case TAG_COMPOUND: return CompoundTag.readPayload(in);
            case TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}

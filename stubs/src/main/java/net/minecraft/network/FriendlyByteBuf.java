// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** Wraps a Netty buffer and encodes the values the game sends (varints, UTF-8 strings, UUIDs, NBT...). */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public boolean readBoolean() { return source.readBoolean(); }
    public byte readByte() { return source.readByte(); }
    public int readInt() { return source.readInt(); }
    public float readFloat() { return source.readFloat(); }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v);
        return this;
    }
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = source.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // A string over the limit throws IllegalArgumentException in this stub, unlike Minecraft,
        // which throws Netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        source.writeBytes(b);
        return this;
    }
    public String m_130277_() { return m_130136_(32767); }
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        // A bad length throws IllegalStateException here, unlike Minecraft, which throws Netty's
        // DecoderException.
        if (n > maxLength * 3 || n < 0) throw new IllegalStateException("The received encoded string buffer length is invalid: " + n);
        String s = source.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    public FriendlyByteBuf m_130077_(UUID u) { source.writeLong(u.getMostSignificantBits()); source.writeLong(u.getLeastSignificantBits()); return this; }
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130277_()); }

    /** Writes a compound as a named root tag with an empty name, or a single end tag for null. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        try {
            DataOutputStream out = new DataOutputStream(new ByteBufOutputStream(source));
            if (tag == null) out.writeByte(0);
            else { out.writeByte(Tag.TAG_COMPOUND); out.writeUTF(""); tag.write(out); }
            out.flush();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }
    public CompoundTag m_130260_() {
        try {
            DataInputStream in = new DataInputStream(new ByteBufInputStream(source));
            byte id = in.readByte();
            if (id == 0) return null;
            in.readUTF();
            // This stub puts no size limit on the read compound, unlike Minecraft, which counts
            // the bytes read and rejects a compound over 2097152.
            if (Tag.read(id, in) instanceof CompoundTag c) return c;
            throw new IOException("Root tag must be a compound tag");
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}

// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order for iteration, writing and printing, while the game's compound
     * uses a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    public Tag m_128365_(String k, Tag v) { return tags.put(k, v); }
    public Tag m_128423_(String k) { return tags.get(k); }
    public void m_128473_(String k) { tags.remove(k); }
    public boolean m_128441_(String k) { return tags.containsKey(k); }
    /** Whether the key holds a tag of the type id (99: any number). */
    public boolean m_128425_(String k, int type) {
        Tag t = tags.get(k);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
    }

    public void m_128344_(String k, byte v) { tags.put(k, new NumericTag(TAG_BYTE, v)); }
    public void m_128379_(String k, boolean v) { m_128344_(k, (byte) (v ? 1 : 0)); }
    public void m_128405_(String k, int v) { tags.put(k, new NumericTag(TAG_INT, v)); }
    public void m_128356_(String k, long v) { tags.put(k, new NumericTag(TAG_LONG, v)); }
    public void m_128350_(String k, float v) { tags.put(k, new NumericTag(TAG_FLOAT, v)); }
    public void m_128347_(String k, double v) { tags.put(k, new NumericTag(TAG_DOUBLE, v)); }
    public void m_128359_(String k, String v) { tags.put(k, new StringTag(v)); }
    public void m_128362_(String k, UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        tags.put(k, new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    private Number num(String k) { return tags.get(k) instanceof NumericTag n ? n.getAsNumber() : 0; }
    public byte m_128445_(String k) { return num(k).byteValue(); }
    public boolean m_128471_(String k) { return m_128445_(k) != 0; }
    public int m_128451_(String k) { return num(k).intValue(); }
    public long m_128454_(String k) { return num(k).longValue(); }
    public float m_128457_(String k) { return num(k).floatValue(); }
    public double m_128459_(String k) { return num(k).doubleValue(); }
    public String m_128461_(String k) { return tags.get(k) instanceof StringTag s ? s.getAsString() : ""; }
    public boolean m_128403_(String k) { return tags.get(k) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }
    public UUID m_128342_(String k) {
        if (!m_128403_(k)) throw new IllegalArgumentException("No UUID under " + k);
        int[] a = ((IntArrayTag) tags.get(k)).getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }
    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
    static CompoundTag readPayload(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        for (byte id; (id = in.readByte()) != 0; ) {
            String k = in.readUTF();
            c.tags.put(k, Tag.read(id, in));
        }
        return c;
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are printed as they are, while the game quotes any key holding characters other than
     * letters, digits and ._+-.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}

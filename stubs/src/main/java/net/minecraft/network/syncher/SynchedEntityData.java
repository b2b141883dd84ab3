// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Item<?>> items = new TreeMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** Ids continue after those of the nearest superclass that defined any. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> c, EntityDataSerializer<T> s) {
        int id = 0;
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            if (NEXT_ID.containsKey(k)) { id = NEXT_ID.get(k); break; }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big: " + id);
        NEXT_ID.put(c, id + 1);
        return new EntityDataAccessor<>(id, s);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        // Unlike Minecraft, this stub does not reject an id above 254, or a serializer missing
        // from EntityDataSerializers, when a value is defined.
        if (items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_());
        items.put(key.m_135015_(), new Item<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<T> i = (Item<T>) items.get(key.m_135015_());
        if (i == null) throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " for " + entity.getClass().getName());
        return i;
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Item<T> i = item(key);
        if (!Objects.equals(i.value, value)) {
            i.value = value;
            i.dirty = true;
            dirty = true;
            entity.m_7350_(key);
        }
    }

    public boolean m_135352_() { return dirty; }

    /** The changed values since the last call (null when none), clearing the dirty marks. */
    public List<DataValue<?>> m_135378_() {
        if (!dirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> i : items.values()) if (i.dirty) { i.dirty = false; out.add(i.pack()); }
        dirty = false;
        return out;
    }

    /** The values that differ from their defined defaults (sent when an entity first appears), or null. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> i : items.values()) if (!Objects.equals(i.value, i.initial)) out.add(i.pack());
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_135356_(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            Item i = items.get(v.id());
            // A value whose serializer differs from the defined one is skipped silently here,
            // unlike Minecraft, which throws IllegalStateException.
            if (i != null && i.key.m_135016_() == v.serializer()) {
                i.value = v.value();
                entity.m_7350_(i.key);
            }
        }
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> key;
        final T initial;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> key, T value) { this.key = key; this.initial = value; this.value = value; }

        DataValue<T> pack() { return new DataValue<>(key.m_135015_(), key.m_135016_(), value); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public void m_252897_(FriendlyByteBuf buf) {
            buf.writeByte(id);
            buf.m_130130_(EntityDataSerializers.m_135052_(serializer));
            serializer.m_135025_(buf, value);
        }

        public static DataValue<?> m_252860_(FriendlyByteBuf buf, int id) {
            return read(buf, id, EntityDataSerializers.m_135048_(buf.m_130242_()));
        }

        private static <T> DataValue<T> read(FriendlyByteBuf buf, int id, EntityDataSerializer<T> s) {
            // An unknown serializer id throws IllegalStateException here, unlike Minecraft, which
            // throws Netty's DecoderException.
            if (s == null) throw new IllegalStateException("Unknown serializer for data id " + id);
            return new DataValue<>(id, s, s.m_135024_(buf));
        }
    }
}

// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;

public class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> ALL = new ArrayList<>();
    /**
     * Ids come only from the registration order of these six serializers, so m_135052_ and
     * m_135048_ number them differently from Minecraft, which registers many more.
     */
    public static final EntityDataSerializer<Byte> f_135027_ = reg((b, v) -> b.writeByte(v), FriendlyByteBuf::readByte);
    public static final EntityDataSerializer<Integer> f_135028_ = reg(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    public static final EntityDataSerializer<Float> f_135029_ = reg(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final EntityDataSerializer<String> f_135030_ = reg(FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130277_);
    public static final EntityDataSerializer<Boolean> f_135035_ = reg(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = reg((b, v) -> {
        b.writeBoolean(v.isPresent());
        v.ifPresent(b::m_130077_);
    }, b -> b.readBoolean() ? Optional.of(b.m_130259_()) : Optional.empty());

    private static <T> EntityDataSerializer<T> reg(BiConsumer<FriendlyByteBuf, T> w, Function<FriendlyByteBuf, T> r) {
        EntityDataSerializer<T> s = new EntityDataSerializer<>() {
            public void m_135025_(FriendlyByteBuf buf, T value) { w.accept(buf, value); }
            public T m_135024_(FriendlyByteBuf buf) { return r.apply(buf); }
        };
        ALL.add(s);
        return s;
    }

    public static EntityDataSerializer<?> m_135048_(int id) { return id >= 0 && id < ALL.size() ? ALL.get(id) : null; }

    public static int m_135052_(EntityDataSerializer<?> s) { return ALL.indexOf(s); }
}

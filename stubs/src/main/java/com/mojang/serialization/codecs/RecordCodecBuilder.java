// Stand-in for DataFixerUpper (see README): only what the mod calls, plain behaviour.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One field of a record codec: the field and how to get it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) { this.field = field; this.getter = getter; }

    public static <O> Codec<O> create(Function<Instance<O>, Built<O>> builder) {
        Built<O> b = builder.apply(new Instance<>());
        return Codec.of(o -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (RecordCodecBuilder<O, ?> f : b.fields) m.put(f.field.name, f.encode(o));
            return m;
        }, d -> {
            // Decoding here casts the data straight to a map and hands a missing field's null
            // value to that field's codec, so bad input throws, whereas DataFixerUpper's record
            // codecs report a missing or malformed field as an error DataResult.
            Map<?, ?> m = (Map<?, ?>) d;
            Object[] args = new Object[b.fields.size()];
            for (int i = 0; i < args.length; i++) { MapCodec<?> f = b.fields.get(i).field; args[i] = f.codec.decode(m.get(f.name)); }
            return b.ctor.apply(args);
        });
    }
    private Object encode(O o) { return field.codec.encode(getter.apply(o)); }

    public static final class Built<O> {
        final List<RecordCodecBuilder<O, ?>> fields;
        final Function<Object[], O> ctor;
        Built(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor) { this.fields = fields; this.ctor = ctor; }
    }
    public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
    public interface F8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }

    public static final class Instance<O> {
        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new P5<>(List.of(a, b, c, d, e));
        }
        public <A, B, C, D, E, F, G, H> P8<O, A, B, C, D, E, F, G, H> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) {
            return new P8<>(List.of(a, b, c, d, e, f, g, h));
        }
    }
    @SuppressWarnings("unchecked")
    public record P5<O, A, B, C, D, E>(List<RecordCodecBuilder<O, ?>> fields) {
        public Built<O> apply(Instance<O> i, F5<A, B, C, D, E, O> f) { return new Built<>(fields, x -> f.apply((A) x[0], (B) x[1], (C) x[2], (D) x[3], (E) x[4])); }
    }
    @SuppressWarnings("unchecked")
    public record P8<O, A, B, C, D, E, F, G, H>(List<RecordCodecBuilder<O, ?>> fields) {
        public Built<O> apply(Instance<O> i, F8<A, B, C, D, E, F, G, H, O> f) { return new Built<>(fields, x -> f.apply((A) x[0], (B) x[1], (C) x[2], (D) x[3], (E) x[4], (F) x[5], (G) x[6], (H) x[7])); }
    }
}

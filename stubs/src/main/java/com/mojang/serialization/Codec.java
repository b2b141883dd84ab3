// Stand-in for DataFixerUpper (see README): only what the mod calls, plain behaviour.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

/** Converts values to and from plain data (numbers for primitives, string-keyed maps for records). */
public interface Codec<A> {
    Object encode(A value);
    A decode(Object data);

    Codec<Float> FLOAT = of(v -> v, d -> ((Number) d).floatValue());
    Codec<Integer> INT = of(v -> v, d -> ((Number) d).intValue());

    static <A> Codec<A> of(Function<A, Object> enc, Function<Object, A> dec) {
        return new Codec<A>() {
            public Object encode(A value) { return enc.apply(value); }
            public A decode(Object data) { return dec.apply(data); }
        };
    }
    static <A> Codec<A> unit(A value) { return of(v -> Map.of(), d -> value); }
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}

// Stand-in for DataFixerUpper (see README): only what the mod calls, plain behaviour.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/** A named field of a record, stored with its codec. */
public class MapCodec<A> {
    public final String name;
    public final Codec<A> codec;
    public MapCodec(String name, Codec<A> codec) { this.name = name; this.codec = codec; }
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
}

// Stand-in for DataFixerUpper's MapCodec: a codec for some named fields of a map/object.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Fields travel as a Map with string keys, keeping their insertion order. The library's MapCodec
 * instead decodes from a MapLike and encodes into a RecordBuilder. Because of this, any map whose
 * keys are not all strings fails to decode as a whole.
 */
public abstract class MapCodec<A> {

    /** Reads this codec's fields out of a map whose keys are already strings. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Writes this codec's fields into the (ordered) map. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** The whole-value codec: the input must be a map/object. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return toStringMap(ops, input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                if (prefix != null && !prefix.equals(ops.empty())) {
                    DataResult<Map<String, T>> existing = toStringMap(ops, prefix);
                    if (existing.isError()) return DataResult.error(() -> existing.error().get().message());
                    out.putAll(existing.getOrThrow());
                }
                return self.encode(input, ops, out).map(m -> ops.createMap(m.entrySet().stream()
                        .map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
            }

            @Override
            public String toString() { return "MapCodec" + self; }
        };
    }

    static <T> DataResult<Map<String, T>> toStringMap(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).flatMap(stream -> {
            Map<String, T> map = new LinkedHashMap<>();
            for (Pair<T, T> p : (Iterable<Pair<T, T>>) stream::iterator) {
                DataResult<String> key = ops.getStringValue(p.getFirst());
                if (key.isError()) return DataResult.error(() -> "Map key is not a string: " + p.getFirst());
                map.put(key.getOrThrow(), p.getSecond());
            }
            return DataResult.success(map);
        });
    }
}

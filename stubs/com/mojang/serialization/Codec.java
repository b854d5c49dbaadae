// Stand-in for DataFixerUpper's Codec: two-way conversion between a Java value and a data format via DynamicOps.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encodeStart(ops, input).map(v -> {
                    prefix.put(name, v);
                    return prefix;
                });
            }

            @Override
            public String toString() { return "Field[" + name + ": " + self + "]"; }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) return DataResult.success(prefix);
                return self.encodeStart(ops, input.get()).map(v -> {
                    prefix.put(name, v);
                    return prefix;
                });
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public String toString() { return self.toString(); }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** A codec whose value says (through typeKey) which MapCodec reads the rest of the object. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return MapCodec.toStringMap(ops, input).flatMap(map -> {
                    T typeValue = map.get(typeKey);
                    if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                    return self.parse(ops, typeValue).flatMap(t -> {
                        Map<String, T> rest = new LinkedHashMap<>(map);
                        rest.remove(typeKey);
                        return ((MapCodec<E>) codec.apply(t)).decode(ops, rest);
                    });
                }).map(e -> Pair.of(e, input));
            }

            // The prefix argument is ignored and a new map holding the type key and the inner
            // fields is returned, unlike DataFixerUpper, whose dispatch codec builds its output
            // onto the prefix.
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                A t = type.apply(input);
                MapCodec<E> inner = (MapCodec<E>) codec.apply(t);
                return self.encodeStart(ops, t).flatMap(typeValue -> {
                    Map<String, T> out = new LinkedHashMap<>();
                    out.put(typeKey, typeValue);
                    return inner.encode(input, ops, out);
                }).map(m -> ops.createMap(m.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
            }
        };
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<E> r = element.parse(ops, t);
                        if (r.isError()) return DataResult.<List<E>>error(() -> r.error().get().message(), out);
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                }).map(list -> Pair.of(List.copyOf(list), input));
            }

            // The prefix argument is ignored and a fresh list is returned, unlike DataFixerUpper's
            // list codec, which builds its output onto the prefix.
            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (E e : input) {
                    DataResult<T> r = element.encodeStart(ops, e);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public String toString() { return "ListCodec[" + element + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Pair<T, T> p : (Iterable<Pair<T, T>>) stream::iterator) {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        if (k.isError()) return DataResult.<Map<K, V>>error(() -> k.error().get().message());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        if (v.isError()) return DataResult.<Map<K, V>>error(() -> v.error().get().message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(out);
                }).map(m -> Pair.of(m, input));
            }

            // The prefix argument is ignored and a fresh map is returned, unlike DataFixerUpper's
            // map codec, which builds its entries onto the prefix.
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                List<Pair<T, T>> entries = new ArrayList<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    if (k.isError()) return k;
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (v.isError()) return v;
                    entries.add(Pair.of(k.getOrThrow(), v.getOrThrow()));
                }
                return DataResult.success(ops.createMap(entries.stream()));
            }
        };
    }

    /** Codec of one primitive kind: reads through the ops' getter, writes through its creator. */
    private static <A> Codec<A> primitive(String name, Function<DynamicOps<?>, Function<Object, DataResult<A>>> read,
                                          java.util.function.BiFunction<DynamicOps<Object>, A, Object> write) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.apply(ops).apply(input).map(a -> Pair.of(a, (T) ops.empty()));
            }

            // The prefix argument is ignored and only the written primitive is returned, unlike
            // DataFixerUpper's primitive codec, which merges the written value into the prefix
            // through the ops' mergeToPrimitive.
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success((T) write.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public String toString() { return name; }
        };
    }

    @SuppressWarnings("unchecked")
    private static <R> Function<DynamicOps<?>, Function<Object, DataResult<R>>> number(Function<Number, R> convert) {
        return ops -> in -> ((DynamicOps<Object>) ops).getNumberValue(in).map(convert);
    }

    @SuppressWarnings("unchecked")
    Codec<String> STRING = primitive("String", ops -> in -> ((DynamicOps<Object>) ops).getStringValue(in), DynamicOps::createString);
    @SuppressWarnings("unchecked")
    Codec<Boolean> BOOL = primitive("Bool", ops -> in -> ((DynamicOps<Object>) ops).getBooleanValue(in), DynamicOps::createBoolean);
    Codec<Byte> BYTE = primitive("Byte", number(Number::byteValue), DynamicOps::createByte);
    Codec<Short> SHORT = primitive("Short", number(Number::shortValue), DynamicOps::createShort);
    Codec<Integer> INT = primitive("Int", number(Number::intValue), DynamicOps::createInt);
    Codec<Long> LONG = primitive("Long", number(Number::longValue), DynamicOps::createLong);
    Codec<Float> FLOAT = primitive("Float", number(Number::floatValue), DynamicOps::createFloat);
    Codec<Double> DOUBLE = primitive("Double", number(Number::doubleValue), DynamicOps::createDouble);
}

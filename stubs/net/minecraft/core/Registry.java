// Stand-in for Minecraft's Registry: an ordered id <-> value map with holders, used for every built-in and mod registry.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        synchronized (ALL) { ALL.put(key.location(), this); }
    }

    /** Every registry created so far (built-in and NeoForge ones), in creation order. */
    public static Map<ResourceLocation, Registry<?>> all() {
        synchronized (ALL) { return new LinkedHashMap<>(ALL); }
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        synchronized (ALL) { return (Registry<T>) ALL.get(key.location()); }
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerValue(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> id, T value) {
        return register(registry, id.location(), value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerValue(id, value);
    }

    /**
     * Registration is accepted at any time in this stub. Minecraft's registries throw once they
     * are frozen.
     */
    public synchronized Holder.Reference<T> registerValue(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        holders.put(id, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T get(ResourceLocation id) { return id == null ? null : byId.get(id); }

    public T get(ResourceKey<T> id) { return id == null ? null : byId.get(id.location()); }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }

    public Optional<T> getOptional(ResourceKey<T> id) { return Optional.ofNullable(get(id)); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(holders.get(id)); }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) { return getHolder(id.location()); }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + id.location()));
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    /**
     * Entries are keyed by ResourceLocation here, whereas Minecraft's entrySet keys them by
     * ResourceKey.
     */
    public Set<Map.Entry<ResourceLocation, T>> entrySet() { return Collections.unmodifiableMap(byId).entrySet(); }

    public int size() { return byId.size(); }

    public Stream<T> stream() { return byId.values().stream(); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> containsKey(id) ? DataResult.success(get(id)) : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id),
                value -> {
                    ResourceLocation id = getKey(value);
                    return id != null ? DataResult.success(id) : DataResult.error(() -> "Unknown registry element in " + key.location() + ": " + value);
                });
    }
}

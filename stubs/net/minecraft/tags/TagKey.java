// Stand-in for Minecraft's TagKey: a named tag of a registry; its members are ids held by the host.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Adds member ids ("minecraft:oak_leaves" or "oak_leaves") to this tag; returns the tag. */
    public TagKey<T> add(String... ids) {
        Set<ResourceLocation> set = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        for (String id : ids) set.add(ResourceLocation.parse(id));
        return this;
    }

    /** Whether the element with this registry id is in the tag. */
    public boolean contains(ResourceLocation id) {
        Set<ResourceLocation> set = MEMBERS.get(this);
        return id != null && set != null && set.contains(id);
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}

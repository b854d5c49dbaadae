// Stand-in for Minecraft's HolderLookup: registry lookups handed to NBT save/load code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderLookup<T> extends HolderGetter<T> {

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        /** The lookups over the host's built-in registries (H6's Registry.byKey). */
        Provider BUILT_IN = new Provider() { };

        @SuppressWarnings({"unchecked", "rawtypes"})
        default <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            Registry registry = Registry.byKey((ResourceKey) registryKey);
            if (registry == null) return Optional.empty();
            return Optional.of(new RegistryLookup<T>() {
                @Override public ResourceKey<? extends Registry<? extends T>> key() { return registryKey; }
                // Each hit is wrapped in a new Reference, so two lookups of one key give distinct
                // holders. In Minecraft, a registry lookup hands back the registry's one stored
                // reference.
                @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                    T value = (T) registry.get(key.location());
                    return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, value));
                }
            });
        }

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
        }
    }
}

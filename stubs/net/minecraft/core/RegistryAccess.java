// Stand-in for Minecraft's RegistryAccess: the registry lookups of a server or level (the host's built-in registries).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() { };
}

// Stand-in for Minecraft's PreparableReloadListener: something reloaded from the data files when the server loads its data.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);

    default String getName() { return getClass().getSimpleName(); }
}

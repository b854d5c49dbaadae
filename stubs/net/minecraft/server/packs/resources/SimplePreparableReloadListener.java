// Stand-in for Minecraft's SimplePreparableReloadListener: a reload split into prepare (read) and apply (use).
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        apply(prepare(resourceManager, profiler), resourceManager, profiler);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}

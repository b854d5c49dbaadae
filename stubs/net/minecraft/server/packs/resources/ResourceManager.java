// Stand-in for Minecraft's ResourceManager: lists the server data files (data/<ns>/<path>) by resource location.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Files under data/<ns>/<directory>/ whose id (ns:directory/rest) passes the filter. */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}

// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads data/<ns>/<directory>/**.json into a map keyed ns:relative-path.
package net.minecraft.server.packs.resources;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        String prefix = directory + "/";
        resourceManager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((fileId, resource) -> {
            String path = fileId.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(fileId.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                // On a duplicate id this keeps the first file, while Minecraft's put keeps the
                // later one before it throws.
                if (result.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (Exception e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, fileId, e);
            }
        });
        return result;
    }
}

/*
 * Loads incursion patterns from the incursions folder of data packs on each resource reload and
 * serves them by ID. Every JSON file is decoded with IncursionPattern.CODEC, and a file that fails
 * is logged and left out. The finished map replaces the previous one in a single assignment, so
 * lookups see either the old set or the new one. The invasion manager reads the getInstance
 * object, so that object must be the one registered as a reload listener for patterns to appear.
 */
package net.telvafen.hoyocraft.invasion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IncursionPatternManager extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DIRECTORY = "incursions";
    private static IncursionPatternManager instance;

    private Map<ResourceLocation, IncursionPattern> patterns = new HashMap<>();

    public IncursionPatternManager() {
        super(GSON, DIRECTORY);
    }

    public static IncursionPatternManager getInstance() {
        if (instance == null) {
            instance = new IncursionPatternManager();
        }
        return instance;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, IncursionPattern> loadedPatterns = new HashMap<>();

        // IDs are file paths under incursions without the .json suffix; for example
        // data/ns/incursions/storm.json becomes ns:storm.
        object.forEach((id, jsonElement) -> {
            DataResult<Pair<IncursionPattern, JsonElement>> dataResult = IncursionPattern.CODEC.decode(JsonOps.INSTANCE, jsonElement);
            dataResult.result().ifPresentOrElse(pair -> {
                loadedPatterns.put(id, pair.getFirst());
                LOGGER.info("Successfully loaded incursion pattern: {}", id);
            }, () -> dataResult.error().ifPresent(error -> LOGGER.error("Failed to parse incursion pattern {}: {}", id, error.message())));
        });

        this.patterns = loadedPatterns;
        LOGGER.info("Loaded {} incursion patterns.", this.patterns.size());
    }

    public Optional<IncursionPattern> getPattern(ResourceLocation id) {
        return Optional.ofNullable(patterns.get(id));
    }

    /**
     * Gets all incursion patterns that are configured to run on a specific day.
     * @return A filtered map of only the timed incursion patterns.
     */
    public Map<ResourceLocation, IncursionPattern> getTimedPatterns() {
        // Builds a new filtered map on every call, and the invasion manager calls it every tick.
        return patterns.entrySet().stream()
                .filter(entry -> entry.getValue().triggerDay().isPresent())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Gets the full, unmodifiable map of all loaded patterns.
     * @return A map of all patterns, indexed by their ResourceLocation ID.
     */
    public Map<ResourceLocation, IncursionPattern> getAllPatterns() {
        return Collections.unmodifiableMap(this.patterns);
    }

}

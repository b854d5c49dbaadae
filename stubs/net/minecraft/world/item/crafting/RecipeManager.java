// Stand-in for Minecraft's RecipeManager: the recipes loaded from data/<ns>/recipe/*.json, looked up by type and input.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps only campfire_cooking recipes and skips every other type with a debug line, whereas the
 * game's manager loads recipes of all types.
 */
public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() {
        super(new Gson(), "recipe");
    }

    /** The game's own campfire_cooking recipes (data/minecraft/recipe in its jar) for the raw meats and fish: raw -> cooked. */
    private static final String[][] VANILLA_CAMPFIRE_COOKING = {{"beef", "cooked_beef"}, {"porkchop", "cooked_porkchop"},
            {"mutton", "cooked_mutton"}, {"chicken", "cooked_chicken"}, {"rabbit", "cooked_rabbit"}, {"cod", "cooked_cod"}, {"salmon", "cooked_salmon"}};

    /** Replaces the recipes with the game's own, then those read from data/<ns>/recipe/*.json. */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        byId.clear();
        // Builds in seven of the game's own campfire recipes; the game also has campfire recipes
        // for potato and kelp, which have none here.
        for (String[] r : VANILLA_CAMPFIRE_COOKING) {
            loadRecipe(ResourceLocation.withDefaultNamespace(r[1] + "_from_campfire_cooking"), new Gson().fromJson("{\"type\":\"minecraft:campfire_cooking\","
                    + "\"ingredient\":{\"item\":\"minecraft:" + r[0] + "\"},\"result\":{\"id\":\"minecraft:" + r[1] + "\"},\"cookingtime\":600}", JsonObject.class));
        }
        files.forEach((id, json) -> {
            try {
                if (!loadRecipe(id, json.getAsJsonObject())) {
                    LOGGER.debug("Skipping recipe {} of a type this host does not hold", id);
                }
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't load recipe {}", id, e);
            }
        });
    }

    /** Loads one recipe JSON; false for recipe types this host does not hold (only minecraft:campfire_cooking). */
    public boolean loadRecipe(ResourceLocation id, JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        if (!ResourceLocation.parse(type).equals(RecipeType.CAMPFIRE_COOKING.id())) {
            return false;
        }
        byId.put(id, new RecipeHolder<>(id, CampfireCookingRecipe.fromJson(json)));
        return true;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> result = new ArrayList<>();
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type) {
                result.add((RecipeHolder<T>) holder);
            }
        }
        return result;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }
}

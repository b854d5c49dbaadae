// Stand-in for Minecraft's CampfireCookingRecipe: one ingredient cooked on a campfire into a result over cookingTime ticks.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Reads and keeps only ingredient, result and cookingtime, so experience, group and category in
 * the JSON are ignored, unlike the game's recipe, which stores them and awards the experience.
 */
public class CampfireCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;
    private final int cookingTime;

    public CampfireCookingRecipe(Ingredient ingredient, ItemStack result, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    /** Reads the data-pack form: ingredient, result ({"id", "count"} or an id string), cookingtime (default 100). */
    public static CampfireCookingRecipe fromJson(JsonObject json) {
        Ingredient ingredient = Ingredient.fromJson(json.get("ingredient"));
        JsonElement resultJson = json.get("result");
        String resultId;
        int count = 1;
        if (resultJson.isJsonObject()) {
            JsonObject object = resultJson.getAsJsonObject();
            resultId = object.get("id").getAsString();
            if (object.has("count")) {
                count = object.get("count").getAsInt();
            }
        } else {
            resultId = resultJson.getAsString();
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(resultId));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item '" + resultId + "'");
        }
        int cookingTime = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 100;
        return new CampfireCookingRecipe(ingredient, new ItemStack(item, count), cookingTime);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.CAMPFIRE_COOKING;
    }

    public int getCookingTime() {
        return cookingTime;
    }
}

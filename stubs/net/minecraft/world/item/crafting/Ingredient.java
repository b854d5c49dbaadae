// Stand-in for Minecraft's Ingredient: the set of items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reads only the {"item": id} form; an entry given as {"tag": ...} throws here, while the game
 * accepts item tags as well.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    /** Reads {"item": id} or a list of those. */
    public static Ingredient fromJson(JsonElement json) {
        List<Item> items = new ArrayList<>();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (JsonElement element : array) {
                items.add(itemFromJson(element.getAsJsonObject()));
            }
        } else {
            items.add(itemFromJson(json.getAsJsonObject()));
        }
        return new Ingredient(List.copyOf(items));
    }

    private static Item itemFromJson(JsonObject json) {
        if (!json.has("item")) {
            throw new IllegalArgumentException("Ingredient needs an \"item\": " + json);
        }
        ResourceLocation id = ResourceLocation.parse(json.get("item").getAsString());
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown item '" + id + "'");
        }
        return item;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        return stack != null && !stack.isEmpty() && items.contains(stack.getItem());
    }
}

// Stand-in for Minecraft's RecipeType: the kind of a recipe (campfire cooking is the one used here).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = new RecipeType<>(ResourceLocation.withDefaultNamespace("campfire_cooking"));

    private final ResourceLocation id;

    private RecipeType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}

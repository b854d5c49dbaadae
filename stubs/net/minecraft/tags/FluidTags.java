// Stand-in for Minecraft's FluidTags: water and lava.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() { }

    /**
     * Members are fixed here; in Minecraft, data packs fill fluid tags.
     */
    public static final TagKey<Fluid> WATER = create("water").add("water", "flowing_water");
    public static final TagKey<Fluid> LAVA = create("lava").add("lava", "flowing_lava");

    private static TagKey<Fluid> create(String name) {
        return TagKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("fluid")), ResourceLocation.withDefaultNamespace(name));
    }
}

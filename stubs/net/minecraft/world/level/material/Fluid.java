// Stand-in for Minecraft's Fluid: a fluid kind with its id (empty, water, lava).
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final ResourceLocation id;
    private final FluidState defaultState;

    protected Fluid(String id, int amount, boolean source) {
        this.id = ResourceLocation.withDefaultNamespace(id);
        this.defaultState = new FluidState(this, amount, source);
    }

    public ResourceLocation getId() { return id; }
    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSame(Fluid other) { return other == this || (other != null && sameKind(other)); }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(id); }

    private boolean sameKind(Fluid other) {
        // Fluids match by id once any flowing_ prefix is removed; in Minecraft a FlowingFluid
        // matches only its own source and flowing fluids.
        return id.getPath().replace("flowing_", "").equals(other.id.getPath().replace("flowing_", ""));
    }

    @Override public String toString() { return id.toString(); }
}

// Stand-in for Minecraft's FlowingFluid: water or lava, with source and flowing variants.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private FlowingFluid other;

    FlowingFluid(String id, boolean source) { super(id, source ? 8 : 7, source); }

    static void pair(FlowingFluid source, FlowingFluid flowing) { source.other = flowing; flowing.other = source; }

    public Fluid getSource() { return defaultFluidState().isSource() ? this : other; }
    public FluidState getSource(boolean falling) { return getSource().defaultFluidState(); }
}

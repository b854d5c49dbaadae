// Stand-in for Minecraft's Fluids: the vanilla fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    private Fluids() { }

    public static final Fluid EMPTY = new Fluid("empty", 0, false);
    public static final FlowingFluid WATER = new FlowingFluid("water", true);
    public static final FlowingFluid FLOWING_WATER = new FlowingFluid("flowing_water", false);
    public static final FlowingFluid LAVA = new FlowingFluid("lava", true);
    public static final FlowingFluid FLOWING_LAVA = new FlowingFluid("flowing_lava", false);

    static {
        FlowingFluid.pair(WATER, FLOWING_WATER);
        FlowingFluid.pair(LAVA, FLOWING_LAVA);
    }
}

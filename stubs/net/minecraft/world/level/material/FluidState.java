// Stand-in for Minecraft's FluidState: the fluid in a block (kind, amount, source).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return source; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    public boolean is(Fluid fluid) { return type == fluid; }
    /** How high the fluid stands in its block: full under more of the same fluid, else amount ninths. */
    public float getHeight(BlockGetter level, BlockPos pos) { return type.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : amount / 9.0F; }

    public BlockState createLegacyBlock() {
        if (type.isSame(Fluids.WATER)) return Blocks.WATER.defaultBlockState();
        if (type.isSame(Fluids.LAVA)) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override public String toString() { return "FluidState{" + type + (source ? "" : ", amount=" + amount) + "}"; }
}

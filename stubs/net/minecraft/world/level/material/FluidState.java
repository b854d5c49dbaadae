// Stand-in for Minecraft's FluidState: the fluid in a block (kind, amount, source).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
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

    public BlockState createLegacyBlock() {
        if (type.isSame(Fluids.WATER)) return Blocks.WATER.defaultBlockState();
        if (type.isSame(Fluids.LAVA)) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override public String toString() { return "FluidState{" + type + (source ? "" : ", amount=" + amount) + "}"; }
}

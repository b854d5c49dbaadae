// Stand-in for Minecraft's Containers: dropping a container's items into the level.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() { }

    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        for (ItemStack stack : items) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
    }

    /** Drops the stack (a copy) as an item entity in the block at x, y, z with a small random push. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) return;
        ItemEntity item = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.copy(),
                level.random.nextGaussian() * 0.05, level.random.nextGaussian() * 0.05 + 0.2, level.random.nextGaussian() * 0.05);
        level.addFreshEntity(item);
    }
}

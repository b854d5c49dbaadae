// Stand-in for Minecraft's LevelReader: block reads plus heightmaps, light, sky and border.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    /** One above the highest block of the column that the heightmap type counts. */
    int getHeight(Heightmap.Types type, int x, int z);

    int getRawBrightness(BlockPos pos, int skyDarkening);

    int getSkyDarken();

    boolean canSeeSky(BlockPos pos);

    boolean isClientSide();

    WorldBorder getWorldBorder();

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    default int getMaxLocalRawBrightness(BlockPos pos) { return getRawBrightness(pos, getSkyDarken()); }

}

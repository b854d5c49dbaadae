// Stand-in for Minecraft's SpawnPlacementTypes: the placement rules on ground, in water and unrestricted.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/**
 * These rules test raw block solidity and whole water or lava blocks, while Minecraft checks valid
 * spawn blocks and fluid states.
 */
public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType IN_WATER = (level, pos, type) -> level.getBlockState(pos).is(Blocks.WATER)
            && !level.getBlockState(pos.above()).isSolid();
    SpawnPlacementType IN_LAVA = (level, pos, type) -> level.getBlockState(pos).is(Blocks.LAVA);
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos.below()).isSolid()
            && !level.getBlockState(pos).isSolid() && !level.getBlockState(pos.above()).isSolid()
            && !level.getBlockState(pos).is(Blocks.WATER) && !level.getBlockState(pos).is(Blocks.LAVA);
}

package net.telvafen.hoyocraft.block.custom;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.entity.custom.InactiveRuinGuardBlockEntity;

/**
 * A dormant ruin guard standing as a block. It has no block model: the GeckoLib block entity
 * renderer draws the guard instead.
 */
public class InactiveRuinGuardBlock extends Block implements EntityBlock {

    public InactiveRuinGuardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InactiveRuinGuardBlockEntity(pos, state);
    }
}

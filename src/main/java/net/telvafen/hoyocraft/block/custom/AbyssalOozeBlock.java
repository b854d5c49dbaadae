/*
 * A flat ooze block whose only state is a horizontal facing. canSurvive requires a sturdy top face
 * directly below. updateShape rechecks that whenever the block below changes and turns the ooze
 * into air when the check fails. When a player places it, it faces that player.
 */
package net.telvafen.hoyocraft.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A puddle of ooze lying on the ground. It only stays on a sturdy top face and breaks when that
 * support goes.
 */
public class AbyssalOozeBlock extends Block {
    /**
     * The block's only property. There is no layer count as on AbyssalMudBlock.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AbyssalOozeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default. Player placement overrides it through getStateForPlacement.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or setValue(FACING, ...) throws.
        builder.add(FACING);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos belowPos = pos.below();
        // Unlike mud, ooze has no exception for blocks of its own kind: whatever lies below must
        // have a sturdy upward face.
        return level.getBlockState(belowPos).isFaceSturdy(level, belowPos, Direction.UP);
    }

    /**
     * Only a change below can take the support away.
     */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change to the neighbour below (direction DOWN) triggers the recheck. Returning
        // air replaces the ooze in the world.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Changes from any other side keep the default behaviour.
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Same rule as mud and the stove: a player looking east places an ooze facing west.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}

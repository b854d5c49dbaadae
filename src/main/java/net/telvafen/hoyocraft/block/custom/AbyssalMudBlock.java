/*
 * Mud with a layer count from 1 to MAX_LAYERS and a horizontal facing. It may rest on a sturdy top
 * face, or on another mud block only when that one is full. When a player places it, it gets one
 * layer and faces the player.
 */
package net.telvafen.hoyocraft.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Snow-like layers of abyssal mud, 1 to 8. The abyssal node adds layers and turns each one to a
 * random horizontal facing.
 */
public class AbyssalMudBlock extends Block {
    /**
     * Upper bound of LAYERS, and also the count at which a mud block can carry more mud on top.
     */
    public static final int MAX_LAYERS = 8;
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, MAX_LAYERS);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AbyssalMudBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every state this block produces, placement included, derives from this one-layer,
        // north-facing default.
        this.registerDefaultState(this.stateDefinition.any().setValue(LAYERS, 1).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here. Otherwise setValue on them throws, including in the
        // constructor's default state.
        builder.add(LAYERS, FACING);
    }

    /**
     * Mud needs a sturdy top face below it, or a full stack of mud.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos belowPos = pos.below();
        BlockState below = level.getBlockState(belowPos);
        // Mud on mud survives only on a full stack. For example, 8 layers below gives true and 5
        // gives false, even though the lower block is mud.
        if (below.is(this)) {
            return below.getValue(LAYERS) == MAX_LAYERS;
        }
        // Any other block below falls back to the vanilla sturdy-face check on its top face.
        return below.isFaceSturdy(level, belowPos, Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the player's look direction. A player looking north gets a
        // south-facing block with one layer.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}

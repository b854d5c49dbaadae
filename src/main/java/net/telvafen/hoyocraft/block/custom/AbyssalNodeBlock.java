package net.telvafen.hoyocraft.block.custom;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;
import net.telvafen.hoyocraft.block.entity.custom.AbyssalDecayBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.AbyssalNodeBlockEntity;

/**
 * The source of the abyssal corruption. Its block entity spreads the corruption; when the node is
 * removed a decay block takes its place and undoes everything the node recorded.
 */
public class AbyssalNodeBlock extends Block implements EntityBlock {

    public AbyssalNodeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AbyssalNodeBlockEntity(pos, state);
    }

    /**
     * Corruption only runs on the server.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.ABYSSAL_NODE_BE.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) ->
                AbyssalNodeBlockEntity.serverTick(tickLevel, tickPos, tickState, (AbyssalNodeBlockEntity) blockEntity);
    }

    /**
     * The recorded map is copied before super removes the node's block entity. The decay block is
     * only placed when the node is destroyed (the new state is air), not when something else is
     * put over it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        Map<BlockPos, BlockState> corruptedBlocks = null;
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof AbyssalNodeBlockEntity node) {
            corruptedBlocks = new HashMap<>(node.getCorruptedBlocks());
        }

        super.onRemove(state, level, pos, newState, movedByPiston);

        if (corruptedBlocks != null && newState.isAir()) {
            level.setBlock(pos, ModBlocks.ABYSSAL_DECAY_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof AbyssalDecayBlockEntity decay) {
                decay.setCorruptionData(corruptedBlocks);
            }
        }
    }
}

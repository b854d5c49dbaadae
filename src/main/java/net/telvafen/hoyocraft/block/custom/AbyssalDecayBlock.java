/*
 * Creates an AbyssalDecayBlockEntity for each placement and, on the server only, ticks it through
 * AbyssalDecayBlockEntity.serverTick. AbyssalNodeBlock places this block when a node is destroyed,
 * then passes the new block entity the node's recorded map.
 */
package net.telvafen.hoyocraft.block.custom;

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
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;
import net.telvafen.hoyocraft.block.entity.custom.AbyssalDecayBlockEntity;

/**
 * Left behind by a removed abyssal node. Its block entity restores the corrupted blocks and then
 * turns this block into air.
 */
public class AbyssalDecayBlock extends Block implements EntityBlock {

    public AbyssalDecayBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity starts without corruption data. AbyssalNodeBlock.onRemove sets it right
        // after placing this block.
        return new AbyssalDecayBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, because restoration runs only on the server. The type check
        // also ensures the cast below holds.
        if (level.isClientSide() || type != ModBlockEntities.ABYSSAL_DECAY_BE.get()) {
            return null;
        }
        // The cast is valid because the type was matched to ABYSSAL_DECAY_BE above.
        return (tickLevel, tickPos, tickState, blockEntity) ->
                AbyssalDecayBlockEntity.serverTick(tickLevel, tickPos, tickState, (AbyssalDecayBlockEntity) blockEntity);
    }
}

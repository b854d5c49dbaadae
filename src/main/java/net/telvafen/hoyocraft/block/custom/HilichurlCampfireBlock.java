package net.telvafen.hoyocraft.block.custom;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;
import net.telvafen.hoyocraft.block.entity.custom.HilichurlCampfireBlockEntity;

/**
 * The campfire hilichurls build at their camps. It keeps the vanilla campfire states (LIT, facing,
 * signal fire, waterlogged) but uses its own block entity, on which hilichurls cook raw meat.
 */
public class HilichurlCampfireBlock extends CampfireBlock {

    public HilichurlCampfireBlock(boolean spawnParticles, int fireDamage, BlockBehaviour.Properties properties) {
        super(spawnParticles, fireDamage, properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HilichurlCampfireBlockEntity(pos, state);
    }

    /**
     * The vanilla ticker is bound to the vanilla campfire's block entity type, so this block
     * supplies its own. The tick itself checks LIT: lit fires cook, unlit ones cool down.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.HILICHURL_CAMPFIRE_BE.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) ->
                HilichurlCampfireBlockEntity.cookTick(tickLevel, tickPos, tickState, (HilichurlCampfireBlockEntity) blockEntity);
    }

    /**
     * Food still on the fire drops when the campfire is broken or replaced.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof HilichurlCampfireBlockEntity campfire) {
            Containers.dropContents(level, pos, campfire.getItems());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}

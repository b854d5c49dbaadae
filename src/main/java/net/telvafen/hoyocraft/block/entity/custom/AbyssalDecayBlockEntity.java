/*
 * Undoes a recorded set of block replacements, one position per server tick. Each tick it puts
 * back the saved state at whichever recorded position lies furthest from this block, so the
 * affected area shrinks back toward its center. The map is filled through setCorruptionData and
 * saved as a "DecayBlocks" list, so restoration carries on after a reload. Once the map is empty,
 * the block replaces itself with air.
 */
package net.telvafen.hoyocraft.block.entity.custom;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;

public class AbyssalDecayBlockEntity extends BlockEntity {
    /**
     * Maps each position still to be restored to the block state it will get back; entries are
     * removed as they are restored.
     */
    private Map<BlockPos, BlockState> decayMap = new HashMap<>();
    private int ticksSinceDecay = 0;
    /**
     * With an interval of 1 the counter reaches the threshold on every call, so one entry is
     * restored each tick; with 20, nineteen calls would return early before each restoration.
     */
    private static final int DECAY_INTERVAL_TICKS = 1;

  public AbyssalDecayBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.ABYSSAL_DECAY_BE.get(), pos, state);
  }

    public void setCorruptionData(Map<BlockPos, BlockState> data) {
        // The map is copied, so later changes to the caller's map do not reach this entity.
        this.decayMap = new HashMap<>(data);
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbyssalDecayBlockEntity be) {
        if (level.isClientSide) return;

        be.ticksSinceDecay++;
        if (be.ticksSinceDecay < DECAY_INTERVAL_TICKS) {
            return;
        }
        be.ticksSinceDecay = 0;

        if (be.decayMap.isEmpty()) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            return;
        }

        // Picks the key with the largest squared distance to this block; for entries at squared
        // distances 9 and 4, the one at 9 is restored first. On a tie, the entry met first in the
        // hash map's iteration wins.
        BlockPos furthestPos = be.decayMap.keySet().stream()
                .max(Comparator.comparingDouble(p -> p.distSqr(pos)))
                .orElse(null);

        if (furthestPos != null) {
            BlockState originalState = be.decayMap.get(furthestPos);
            level.setBlockAndUpdate(furthestPos, originalState);
            // The restored entry is removed, so the next tick picks the next-furthest entry; once
            // the map is empty, a later tick removes this block.
            be.decayMap.remove(furthestPos);
            setChanged(level, pos, state);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag listTag = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : decayMap.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.put("pos", NbtUtils.writeBlockPos(entry.getKey()));
            entryTag.put("state", NbtUtils.writeBlockState(entry.getValue()));
            listTag.add(entryTag);
        }
        tag.put("DecayBlocks", listTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        decayMap.clear();
        // Without the list the map stays empty, so the first tick after loading turns this block
        // into air.
        if (tag.contains("DecayBlocks", Tag.TAG_LIST)) {
            ListTag listTag = tag.getList("DecayBlocks", Tag.TAG_COMPOUND);
            var lookup = registries.lookupOrThrow(Registries.BLOCK);
            for (int i = 0; i < listTag.size(); i++) {
                CompoundTag entryTag = listTag.getCompound(i);
                // Entries whose position cannot be read are skipped rather than failing the whole
                // load.
                NbtUtils.readBlockPos(entryTag, "pos").ifPresent(pos -> {
                    BlockState state = NbtUtils.readBlockState(lookup, entryTag.getCompound("state"));
                    decayMap.put(pos, state);
                });
            }
        }
    }
}

/*
 * Drives a spreading corruption from one block, only on the server and only for a fixed number of
 * ticks. On its first tick it puts ooze on the replaceable neighbours on all six sides. Then,
 * every ten ticks, it places one more ooze at a random nearby spot until ten have gone down.
 * Separately, every ten ticks it either turns one natural ground block into abyssal block or adds
 * or grows abyssal mud, starting from a randomly chosen position it has already changed. Every
 * replaced position and its prior state go into one shared map, which doubles as the set that
 * spreading grows from. The map is returned live by getCorruptedBlocks and saved with the progress
 * counters.
 */
package net.telvafen.hoyocraft.block.entity.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.block.custom.AbyssalMudBlock;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;

public class AbyssalNodeBlockEntity extends BlockEntity {
    /**
     * Each replacement adds an entry here, and both spread methods pick their starting points from
     * these keys.
     */
    private final Map<BlockPos, BlockState> originalStates = new HashMap<>(); // Keys are immutable BlockPos
    private static final int MAX_CORRUPTION_RADIUS = 35; // Spherical radius (1225 squared)
    private static final int SPREAD_INTERVAL = 10; // 10 ticks interval for corruption to spread
    /**
     * The timer starts at 32000 and drops by one per tick. After 32000 server ticks (about 26.7
     * minutes at 20 ticks per second) all spreading stops for good, and saving the value keeps
     * reloads from resetting it.
     */
    private static final int MAX_CORRUPTION_TIME_TICKS = 32000;
    private int corruptionTimer = MAX_CORRUPTION_TIME_TICKS;
    private int spreadTicker = 0; // Ticker to manage spreading delay
    private boolean initialOozePlaced = false;
    /**
     * Counts successful placements only; a round whose ten attempts all fail does not count, so
     * more than ten rounds may be needed.
     */
    private int oozePlaced = 0;
    private static final int OOZE_TO_PLACE = 10;
    private static final int OOZE_PLACE_INTERVAL = 10; // Ticks between ooze placement
    private int oozePlacerTicker = 0;

    public AbyssalNodeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ABYSSAL_NODE_BE.get(), pos, blockState);
    }

    public Map<BlockPos, BlockState> getCorruptedBlocks() {
        return originalStates;
    }

    /**
     * Each tick runs in a fixed order: the timer check, the one-time ring of ooze, the ooze
     * placer, then the spread interval. Because of this order, ooze recorded in a tick is already
     * in the map when spreading picks its start in that same tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbyssalNodeBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }

        // Decrement timer; if it's zero or less, stop all logic, effectively "paralyzing" the node.
        if (blockEntity.corruptionTimer <= 0) {
            return;
        }

        blockEntity.corruptionTimer--;

        // Runs once per node; the flag is saved, so a reload does not place the ring again.
        if (!blockEntity.initialOozePlaced) {
            blockEntity.placeInitialOoze(level, pos);
            blockEntity.initialOozePlaced = true;
            setChanged(level, pos, state);
        }

        // Handle the ooze placer mechanic
        blockEntity.handleOozePlacement(level, pos);

        // Managing the spreading interval
        blockEntity.spreadTicker++;
        if (blockEntity.spreadTicker >= SPREAD_INTERVAL) {
            blockEntity.spreadTicker = 0; // Reset ticker
            // nextInt(3) yields 0, 1 or 2. The values 1 and 2 choose block spread, so about two in
            // three intervals corrupt ground and one in three works on mud.
            if (level.getRandom().nextInt(3) != 0) {
                blockEntity.spreadAbyssalBlock(level, pos);
            } else {
                blockEntity.spreadAbyssalMud(level, pos);
            }
        }
    }

    private void placeInitialOoze(Level level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            BlockPos adjacentPos = pos.relative(dir);
            BlockState existingState = level.getBlockState(adjacentPos);
            // Only replaceable states such as air take ooze, and their prior state is recorded for
            // later restoration.
            if (existingState.canBeReplaced()) {
                originalStates.put(adjacentPos.immutable(), existingState);
                // Set a random horizontal facing directly.
                Direction randomDir = Direction.Plane.HORIZONTAL.getRandomDirection(level.getRandom());
                level.setBlock(adjacentPos, ModBlocks.ABYSSAL_OOZE.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, randomDir), Block.UPDATE_ALL);
            }
        }
    }

    private void handleOozePlacement(Level level, BlockPos center) {
        if (oozePlaced >= OOZE_TO_PLACE) return;

        oozePlacerTicker++;
        // With ten placements at one per ten-tick round, the placer needs at least 100 ticks to
        // finish.
        if (oozePlacerTicker >= OOZE_PLACE_INTERVAL) {
            oozePlacerTicker = 0;
            int placementAttempts = 0;
            // Try a few times to find a valid spot
            while (placementAttempts < 10) {
                placementAttempts++;
                // Offsets of -2 to 2 on X and Z and -1 to 1 on Y give a 5 by 3 by 5 box of 75
                // positions around the node. A round tries up to ten random picks, and if none is
                // air that ooze can survive on, nothing is placed that round.
                BlockPos targetPos = center.offset(level.getRandom().nextInt(5) - 2, level.getRandom().nextInt(3) - 1, level.getRandom().nextInt(5) - 2);
                BlockState existingState = level.getBlockState(targetPos);

                if (existingState.isAir() && ModBlocks.ABYSSAL_OOZE.get().defaultBlockState().canSurvive(level, targetPos)) {
                    originalStates.put(targetPos.immutable(), existingState);
                    // Set a random horizontal facing directly.
                    Direction randomDir = Direction.Plane.HORIZONTAL.getRandomDirection(level.getRandom());
                    level.setBlock(targetPos, ModBlocks.ABYSSAL_OOZE.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, randomDir), Block.UPDATE_ALL);
                    oozePlaced++;
                    setChanged(level, center, this.getBlockState());
                    return; // Placed one, exit
                }
            }
        }
    }

    private void spreadAbyssalBlock(Level level, BlockPos pos) {
        // The keys are copied into a list so they can be shuffled; this makes each interval start
        // from a random infected position.
        List<BlockPos> infected = new ArrayList<>(originalStates.keySet());
        // With nothing recorded yet, the only possible seed is the block directly below the node;
        // if that block is not corruptible, this interval changes nothing.
        if (infected.isEmpty()) {
            BlockPos startPos = pos.below();
            BlockState startState = level.getBlockState(startPos);
            if (isCorruptible(startState)) {
                originalStates.put(startPos.immutable(), startState);
                level.setBlock(startPos, ModBlocks.ABYSSAL_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
                setChanged(level, pos, this.getBlockState());
            }
            return;
        }

        Collections.shuffle(infected);

        for (BlockPos corruptedPos : infected) {
            int attempts = 10; // Try up to 10 neighbors
            for (int i = 0; i < attempts; i++) {
                BlockPos neighborPos;
                // A horizontal pick stays at the same height: the 3 by 3 offsets give 8 neighbours
                // plus the position itself.
                if (level.getRandom().nextFloat() < 0.75f) { // 75% chance for horizontal spread
                    int dX = level.getRandom().nextInt(3) - 1; // -1, 0, or 1
                    int dZ = level.getRandom().nextInt(3) - 1; // -1, 0, or 1
                    // Ensure it's not spreading to the block directly above or below
                    neighborPos = corruptedPos.offset(dX, 0, dZ); 
                } else { // 25% chance for vertical/diagonal spread
                    // Otherwise any of the 26 cells around the position can be picked, or the
                    // position itself with a 1 in 27 chance.
                    neighborPos = corruptedPos.offset(level.getRandom().nextInt(3) - 1, level.getRandom().nextInt(3) - 1, level.getRandom().nextInt(3) - 1);
                }

                // A self pick still uses up one of the ten attempts.
                if (neighborPos.equals(corruptedPos)) continue; // Don't spread to self
                // Distance is measured from the node, not from the infected position. For example,
                // an offset of (30, 0, 20) gives 900 + 400 = 1300, which is over 1225 and so is
                // skipped.
                if (neighborPos.distSqr(pos) > MAX_CORRUPTION_RADIUS * MAX_CORRUPTION_RADIUS) continue;
                // Positions already recorded, including ooze and mud, are never turned into
                // abyssal block by this path.
                if (originalStates.containsKey(neighborPos)) continue;

                BlockState neighborState = level.getBlockState(neighborPos);
                // At most one block changes per call. If every infected position uses up its ten
                // attempts without hitting a corruptible block, the interval passes with no
                // change.
                if (isCorruptible(neighborState)) {
                    originalStates.put(neighborPos.immutable(), neighborState);
                    level.setBlock(neighborPos, ModBlocks.ABYSSAL_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
                    setChanged(level, pos, this.getBlockState());
                    return; // Corrupted one block, we're done for this interval
                }
            }
        }
    }

    private void spreadAbyssalMud(Level level, BlockPos pos) {
        List<BlockPos> infected = new ArrayList<>(originalStates.keySet());
        if (infected.isEmpty()) return;
        Collections.shuffle(infected);

        for (BlockPos corruptedPos : infected) {
            int attempts = 10; // Try up to 10 neighbors
            for (int i = 0; i < attempts; i++) {
                // Mud picks from the full 3 by 3 by 3 cube with no horizontal bias.
                BlockPos neighborPos = corruptedPos.offset(level.getRandom().nextInt(3) - 1, level.getRandom().nextInt(3) - 1, level.getRandom().nextInt(3) - 1);
                if (neighborPos.equals(corruptedPos) || neighborPos.distSqr(pos) > MAX_CORRUPTION_RADIUS * MAX_CORRUPTION_RADIUS) continue;

                BlockState neighborState = level.getBlockState(neighborPos);
                // Existing mud gains one layer and gets a new random facing. At 8 layers it is
                // left alone, and the attempt loop moves on.
                if (neighborState.is(ModBlocks.ABYSSAL_MUD.get())) {
                    int layers = neighborState.getValue(AbyssalMudBlock.LAYERS);
                    if (layers < 8) {
                        Direction randomDir = Direction.Plane.HORIZONTAL.getRandomDirection(level.getRandom());
                        level.setBlock(neighborPos, neighborState.setValue(AbyssalMudBlock.LAYERS, layers + 1).setValue(BlockStateProperties.HORIZONTAL_FACING, randomDir), Block.UPDATE_ALL);
                        setChanged(level, pos, this.getBlockState());
                        return;
                    }
                } else if (neighborState.canBeReplaced() && ModBlocks.ABYSSAL_MUD.get().defaultBlockState().canSurvive(level, neighborPos)) {
                    // A position that is already recorded keeps its first saved state, so
                    // restoring it brings back what stood there before any corruption, not an
                    // earlier ooze or mud state.
                    if (!originalStates.containsKey(neighborPos)) {
                        originalStates.put(neighborPos.immutable(), neighborState);
                    }
                    Direction randomDir = Direction.Plane.HORIZONTAL.getRandomDirection(level.getRandom());
                    level.setBlock(neighborPos, ModBlocks.ABYSSAL_MUD.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, randomDir), Block.UPDATE_ALL);
                    setChanged(level, pos, this.getBlockState());
                    return;
                }
            }
        }
    }

    private void spreadCorruption(Level level, BlockPos pos) { }

    /**
     * Only these nine vanilla block types can be corrupted; anything else, such as water or logs,
     * blocks spread into that cell.
     */
    private static boolean isCorruptible(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.GRASS_BLOCK
                || block == Blocks.DIRT
                || block == Blocks.STONE
                || block == Blocks.SAND
                || block == Blocks.GRAVEL
                || block == Blocks.ANDESITE
                || block == Blocks.DIORITE
                || block == Blocks.GRANITE
                || block == Blocks.DEEPSLATE;
    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registries) {
        super.saveAdditional(nbt, registries);
        // Both spread tickers and the ooze placer's ticker are not saved, so after a reload those
        // intervals restart from zero.
        ListTag corruptedBlocksTag = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : originalStates.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.put("pos", NbtUtils.writeBlockPos(entry.getKey()));
            entryTag.put("state", NbtUtils.writeBlockState(entry.getValue()));
            corruptedBlocksTag.add(entryTag);
        }
        nbt.put("CorruptedBlocks", corruptedBlocksTag);
        nbt.putInt("OozePlaced", oozePlaced);
        nbt.putBoolean("InitialOozePlaced", initialOozePlaced);
        nbt.putInt("CorruptionTimer", corruptionTimer);
    }

    @Override
    public void loadAdditional(CompoundTag nbt, HolderLookup.Provider registries) {
        super.loadAdditional(nbt, registries);
        originalStates.clear();
        // A missing tag reads as an empty list.
        ListTag corruptedBlocksTag = nbt.getList("CorruptedBlocks", Tag.TAG_COMPOUND);
        // The block registry lookup resolves saved state names back to block states.
        var lookup = registries.lookupOrThrow(Registries.BLOCK);
        for (int i = 0; i < corruptedBlocksTag.size(); i++) {
            CompoundTag entryTag = corruptedBlocksTag.getCompound(i);
            // Entries whose position cannot be read are dropped.
            NbtUtils.readBlockPos(entryTag, "pos").ifPresent(pos -> {
                 BlockState state = NbtUtils.readBlockState(lookup, entryTag.getCompound("state"));
                 originalStates.put(pos, state);
            });
        }
        // Missing keys read as 0 and false, so a tag without them redoes the ooze ring and the
        // ooze placements from the start.
        oozePlaced = nbt.getInt("OozePlaced");
        initialOozePlaced = nbt.getBoolean("InitialOozePlaced");
        // Use the saved timer value when present.
        if (nbt.contains("CorruptionTimer", Tag.TAG_INT)) {
            corruptionTimer = nbt.getInt("CorruptionTimer");
        } else {
            // Without the tag, default back to the full duration.
            corruptionTimer = MAX_CORRUPTION_TIME_TICKS;
        }
    }
}

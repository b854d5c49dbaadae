// Stand-in for Minecraft's Level: blocks in a map over flat ground, block entities, entities, time, weather and rules.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Unset positions read as a generated flat ground, and a client level reads the server level's
 * block map, time and weather directly. The game instead keeps chunks with heightmaps and a light
 * engine, and sends changes to clients as packets. Sounds, particles and client updates do nothing
 * here, and setBlock handles only a subset of the game's update flags.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int GROUND_Y = 64;
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    /** Blocks, time and weather; a client level shares the server level's (one JVM, like single-player). */
    protected final WorldState world;
    /** Each level's own block entities and entities: the client keeps copies of the server's. */
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private DamageSources damageSources;

    /** The world contents behind a level. */
    protected static final class WorldState {
        public final Map<BlockPos, BlockState> blocks = new HashMap<>();
        public final Map<Long, Integer> columnTop = new HashMap<>();
        public long gameTime;
        public long dayTime;
        public boolean raining;
        public boolean thundering;
        public Difficulty difficulty = Difficulty.NORMAL;
        public GameRules gameRules = new GameRules();
        public final WorldBorder worldBorder = new WorldBorder();
        public MinecraftServer server;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, @Nullable Level shareWith) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.world = shareWith != null ? shareWith.world : new WorldState();
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    /**
     * Returns null even when a server is set in the world state, whereas the game's server level
     * returns its server; getRecipeManager reads world.server directly instead.
     */
    @Nullable @Override public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    @Nullable
    public RecipeManager getRecipeManager() { return world.server == null ? null : world.server.getRecipeManager(); }

    // ----- blocks -----

    @Override public int getMinBuildHeight() { return MIN_Y; }
    @Override public int getHeight() { return HEIGHT; }

    /** The flat ground: grass at y=64, dirt at 61..63, stone from the bottom up to 60, air above. */
    protected static BlockState groundAt(int y) {
        if (y > GROUND_Y || y < MIN_Y) return Blocks.AIR.defaultBlockState();
        if (y == GROUND_Y) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (y >= GROUND_Y - 3) return Blocks.DIRT.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = world.blocks.get(pos);
        return s != null ? s : groundAt(pos.getY());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        world.blocks.put(pos, state);
        long column = BlockPos.asLong(pos.getX(), 0, pos.getZ());
        world.columnTop.merge(column, pos.getY(), Math::max);

        boolean sameBlock = old.getBlock() == state.getBlock();
        if (!isClientSide) {
            old.onRemove(this, pos, state, (flags & 64) != 0);
        } else if (!sameBlock) {
            removeBlockEntity(pos);
        }
        if (getBlockState(pos) != state) return true; // onRemove put something else here
        if (!sameBlock && blockEntities.containsKey(pos) && !state.hasBlockEntity()) removeBlockEntity(pos);

        if (!isClientSide) state.onPlace(this, pos, old, (flags & 64) != 0);
        if (getBlockState(pos) != state) return true;

        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && be.getType().isValid(state)) {
                be.setBlockState(state);
            } else {
                if (be != null) removeBlockEntity(pos);
                BlockEntity created = eb.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }

        // Only shape updates reach the neighbours; no neighborChanged calls are made, unlike the
        // game, where UPDATE_NEIGHBORS also notifies each neighbour of the change.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) updateNeighbourShapes(pos, state, flags, recursionLeft - 1);
        return true;
    }

    /** Tells each neighbour that this block changed, letting it change itself (e.g. break without support). */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction d : Direction.values()) {
            BlockPos np = pos.relative(d);
            BlockState neighbour = getBlockState(np);
            BlockState updated = neighbour.updateShape(d.getOpposite(), state, this, np, pos);
            if (updated != neighbour) {
                if (updated.isAir()) destroyBlock(np, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                else setBlock(np, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        // Drops are worked out without the block entity or the breaking entity, unlike the game,
        // which passes both so that their contents and tools can affect the drops.
        if (dropBlock) Block.dropResources(state, this, pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!(getBlockState(pos).getBlock() instanceof EntityBlock)) return;
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Every live block entity (for ticking). */
    protected List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    /**
     * Every position inside the build height counts as loaded, since no chunks are held, whereas
     * the game checks that the chunk is loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        Integer top = world.columnTop.get(BlockPos.asLong(x, 0, z));
        int y = Math.max(GROUND_Y, top == null ? GROUND_Y : top);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        for (; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(p.setY(y)))) return y + 1;
        }
        return MIN_Y;
    }

    // ----- light, sky, time and weather -----

    /** Darkening of sky light: 0 by day, 11 at night; rain and thunder darken the day a little. */
    @Override
    public int getSkyDarken() {
        // The game derives darkening smoothly from the sun angle and the rain and thunder levels;
        // here it jumps straight between fixed values at ticks 13000 and 23000 of the day.
        long t = Math.floorMod(world.dayTime, 24000L);
        if (t >= 13000 && t < 23000) return 11;
        return world.thundering ? 5 : (world.raining ? 3 : 0);
    }

    /** Sky light (15 under open sky, minus darkening) or the light of the block itself, whichever is brighter. */
    @Override
    public int getRawBrightness(BlockPos pos, int skyDarkening) {
        // Light does not spread here, so a block beside a torch or under an overhang gets none of
        // that light, unlike the game's light engine, which propagates both sky and block light.
        int sky = canSeeSky(pos) ? 15 - skyDarkening : 0;
        return Math.max(Math.max(sky, 0), getBlockState(pos).getLightEmission());
    }

    @Override
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()); }

    public long getGameTime() { return world.gameTime; }
    @Override public long getDayTime() { return world.dayTime; }
    public boolean isRaining() { return world.raining; }
    public boolean isThundering() { return world.raining && world.thundering; }

    public boolean isRainingAt(BlockPos pos) {
        // Biomes are not checked, so snowy or dry places count as raining here, unlike the game,
        // which checks the biome's precipitation.
        return isRaining() && canSeeSky(pos) && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    @Override public Difficulty getDifficulty() { return world.difficulty; }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Uses 0 for the chunk's inhabited time and 1.0 for the moon brightness, where the game
        // reads the chunk's inhabited time and the current moon phase.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 1.0F);
    }

    public GameRules getGameRules() { return world.gameRules; }
    @Override public WorldBorder getWorldBorder() { return world.worldBorder; }

    // ----- entities -----

    /** Adds the entity (posting EntityJoinLevelEvent, which may cancel it). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Live entities, in the order they were added. */
    protected List<Entity> entityList() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entityList())
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList()) {
            if (clazz.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = clazz.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** Sends the event to the clients tracking the entity; a client level sends nothing. */
    public void broadcastEntityEvent(Entity entity, byte event) { }
    public void broadcastDamageEvent(Entity entity, DamageSource source) { }

    // ----- effects nobody can observe: sounds, particles, block cracks, client updates -----

    @Override public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { }
    public void playSound(@Nullable Player player, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { }
    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
    @Override public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) { }
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) { }
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
}

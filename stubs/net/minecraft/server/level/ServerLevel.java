// Stand-in for Minecraft's ServerLevel: the server side of a level, its tick, players, saved data and server-only calls.
package net.minecraft.server.level;

import host.ClientHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    /** The overworld of the server. */
    public ServerLevel(MinecraftServer server) { this(server, Level.OVERWORLD); }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, null);
        this.server = server;
        this.world.server = server;
    }

    @Override public ServerLevel getLevel() { return this; }
    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** One level tick: time +1, each non-player entity ticks (removed ones are dropped), then block entity tickers. */
    public void tick() {
        world.gameTime++;
        world.dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && !(e instanceof Player)) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
        for (BlockEntity be : blockEntities()) {
            if (be.isRemoved() || getBlockEntity(be.getBlockPos()) != be) continue;
            tickBlockEntity(be, getBlockState(be.getBlockPos()));
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be, BlockState state) {
        BlockEntityTicker<T> ticker = state.getTicker(this, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    /** Adds the entity; the client starts tracking it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        ClientHost.trackEntity(entity);
        return true;
    }

    /** Sets the block; the client hears of its block entity (made, changed or gone). */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        boolean changed = super.setBlock(pos, state, flags, recursionLeft);
        if (changed) ClientHost.blockChanged(pos.immutable());
        return changed;
    }

    /** Sends the block entity's update packet, if it has one, to the client. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { ClientHost.blockEntityData(getBlockEntity(pos)); }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event) { ClientHost.entityEvent(entity, event); }

    @Override
    public void broadcastDamageEvent(Entity entity, DamageSource source) { ClientHost.damageEvent(entity, source); }

    /** Puts a player into this level (posting EntityJoinLevelEvent); the server ticks players itself. */
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (predicate.test(p)) out.add(p);
        return out;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entityList()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return entityList(); }

    public void setDayTime(long time) { world.dayTime = time; }

    /** The server's difficulty setting (MinecraftServer.setDifficulty in the game). */
    public void setDifficulty(net.minecraft.world.Difficulty difficulty) { world.difficulty = difficulty; }

    /**
     * Only the rain and thunder flags are kept and both durations are ignored, whereas Minecraft
     * stores them as the clear, rain and thunder times.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        world.raining = raining;
        world.thundering = thundering;
    }

    /** Chunk loading is not rebuilt: everything is always loaded. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) { return true; }

    /**
     * Spawns nothing and returns count as given; Minecraft sends the particles to each player in
     * range and returns how many players got them.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        return count;
    }

    /**
     * Sends nothing and always returns true; in Minecraft the result says whether the player was
     * near enough to be sent the particles.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z,
                                                             int count, double xDist, double yDist, double zDist, double speed) {
        return true;
    }
}

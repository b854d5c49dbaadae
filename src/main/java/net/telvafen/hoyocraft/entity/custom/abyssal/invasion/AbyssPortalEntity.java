/*
 * Runs a stationary invasion portal that, once given wave data through setInvasionData or
 * reinitializeFromSave, spawns the listed mobs on the server wave by wave and removes itself after
 * every mob it spawned is gone. Server ticks drive a three-state machine: WAITING counts down the
 * cooldown and watches the current wave's mobs, SPAWNING releases one queued mob per step, and
 * DONE only prunes the tracked mobs. Spawn and wave-clear events go out through ModNetworking,
 * keyed by the portal's index in InvasionSavedData's active portal list. The portal forces its
 * chunk while it is in the level and notifies AbyssalInvasionManager when removed.
 */
package net.telvafen.hoyocraft.entity.custom.abyssal.invasion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;
import net.telvafen.hoyocraft.invasion.AbyssalInvasionManager;
import net.telvafen.hoyocraft.invasion.IncursionPattern;
import net.telvafen.hoyocraft.invasion.InvasionSavedData;
import net.telvafen.hoyocraft.network.ModNetworking;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AbyssPortalEntity extends AbyssalEntity implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * WAITING moves to SPAWNING when the cooldown ends and a wave remains; SPAWNING moves back to
     * WAITING after each wave except the last, after which it moves to DONE.
     */
    private enum PortalState {
        WAITING,
        SPAWNING,
        DONE
    }
    
    private PortalState state = PortalState.WAITING;
    /**
     * Ticks left before the server logic acts again; it counts down only while the portal is
     * initialized.
     */
    private int cooldown;
    /**
     * Index into waveData of the next wave to prepare; once it reaches waveData.size() the portal
     * is DONE.
     */
    private int currentWave = 0;

    @Nullable private UUID invasionTargetUUID;
    private List<IncursionPattern.IncursionWave> waveData = new ArrayList<>();
    /**
     * Gap between waves, counted from the last spawn of the previous wave rather than from its
     * clear.
     */
    private int waveIntervalTicks = 1200;

    private static final int INITIAL_DELAY_TICKS = 200;
    private static final int SPAWN_INTERVAL_TICKS = 20;

    /**
     * Mob types still to spawn for the wave in progress, taken from the front one at a time.
     */
    private final List<EntityType<? extends Mob>> spawnQueue = new ArrayList<>();
    /**
     * Every mob spawned across all waves; this list is saved and decides when the portal removes
     * itself.
     */
    private final List<UUID> spawnedMobUUIDs = new ArrayList<>();
    /**
     * Mobs of the current wave only, used to detect a wave clear; this list is not saved.
     */
    private final List<UUID> currentWaveMobUUIDs = new ArrayList<>();

    /**
     * Stays false until wave data is supplied, and while false the server tick returns at once.
     */
    private boolean isInitialized = false;

    public AbyssPortalEntity(EntityType<? extends AbyssPortalEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.noPhysics = true;
        this.cooldown = INITIAL_DELAY_TICKS; // delay before the first wave
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D) // Immovable
                .add(Attributes.FOLLOW_RANGE, 1.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /**
     * Does the same as setInvasionData but also logs; the list is stored as passed, not copied.
     */
    public void reinitializeFromSave(List<IncursionPattern.IncursionWave> waveData, int waveIntervalTicks, @Nullable UUID invasionTargetUUID) {
        LOGGER.info("Portal {} is being re-initialized by the manager.", getId());
        this.waveData = waveData;
        this.waveIntervalTicks = waveIntervalTicks;
        this.invasionTargetUUID = invasionTargetUUID;
        this.isInitialized = true;
    }
    
    @Override
    public void tick() {
        super.tick();
        // With noPhysics set in the constructor, clearing the velocity every tick keeps the portal
        // in place.
        setDeltaMovement(0, 0, 0); // Portals are stationary

        if (level().isClientSide) {
            tickClient();
        } else {
            if (!this.isInitialized) {
                return;
            }
            
            tickServer();
        }
    }

    private void tickClient() {
        // Each client tick adds 32 particles: x and z offsets fall in [-0.5, 0.5), y in [0, 1),
        // horizontal speeds in [-1, 1) and vertical speed in (-1, 0], so they drift downward.
        for (int i = 0; i < 32; ++i) {
            double x = this.getX() + this.random.nextDouble() - 0.5;
            double y = this.getY() + this.random.nextDouble();
            double z = this.getZ() + this.random.nextDouble() - 0.5;
            double velocityX = (this.random.nextDouble() - 0.5) * 2.0;
            double velocityY = -this.random.nextDouble();
            double velocityZ = (this.random.nextDouble() - 0.5) * 2.0;
            this.level().addParticle(ParticleTypes.PORTAL, x, y, z, velocityX, velocityY, velocityZ);
        }
        if (this.tickCount % 200 == 0) { // Every 10 seconds
            // The pitch lies in [0.8, 1.2).
            this.level().playLocalSound(this.getX(), this.getY(), this.getZ(), SoundEvents.CONDUIT_AMBIENT, SoundSource.HOSTILE, 0.5F, this.random.nextFloat() * 0.4F + 0.8F, false);
        }
    }

    private void tickServer() {
        if (state == PortalState.DONE) {
            checkIfSpawnedMobsAreDead();
            return;
        }

        // Clears are checked before the cooldown so that a wave defeated during the gap between
        // waves is still detected.
        if (state == PortalState.WAITING) {
            checkWaveCompletion();
        }

        if (cooldown > 0) {
            cooldown--;
            return;
        }

        if (state == PortalState.WAITING) {
            if (currentWave < waveData.size()) {
                prepareWave(currentWave);
                state = PortalState.SPAWNING;
                // The next tick brings this to 0 and returns, so the first mob appears on the
                // second tick after the wave is prepared.
                cooldown = 1; // minimal delay
            }
        } else if (state == PortalState.SPAWNING) {
            // One mob per step, then a 20-tick cooldown; because the countdown tick itself
            // returns, spawns land 21 ticks apart, so a three-mob wave spawns at t, t+21 and t+42.
            if (!spawnQueue.isEmpty()) {
                EntityType<? extends Mob> toSpawn = spawnQueue.remove(0);
                spawnMob((ServerLevel) level(), toSpawn);
                cooldown = SPAWN_INTERVAL_TICKS;
            }
            // This runs in the same tick as the last spawn, so the state changes right away; a
            // wave whose queue came out empty is skipped here at once.
            if (spawnQueue.isEmpty()) {
                currentWave++;
                if (currentWave >= waveData.size()) {
                    this.state = PortalState.DONE;
                    LOGGER.info("Portal {} finished spawning all waves. Now tracking {} mobs.", this.getId(), spawnedMobUUIDs.size());
                } else {
                    this.state = PortalState.WAITING;
                    this.cooldown = waveIntervalTicks;
                }
            }
        }
    }

    /**
     * Any UUID the level cannot resolve to a living entity is dropped, and the portal removes
     * itself when none remain.
     */
    private void checkIfSpawnedMobsAreDead() {
        if (level().isClientSide()) return;

        spawnedMobUUIDs.removeIf(uuid -> {
            Entity mob = ((ServerLevel)level()).getEntity(uuid);
            return mob == null || !mob.isAlive();
        });

        if (spawnedMobUUIDs.isEmpty()) {
            LOGGER.info("All mobs spawned by portal {} have been defeated. Initiating self-destruct.", this.getId());
            // This goes through the overridden remove, so the chunk is released and the manager is
            // notified.
            remove(RemovalReason.KILLED);
        }
    }

    /**
     * The unchecked cast below rests on the instanceof Mob test applied to each type before it is
     * queued.
     */
    @SuppressWarnings("unchecked")
    private void prepareWave(int waveIndex) {
        if (waveIndex >= waveData.size()) return;
        spawnQueue.clear();
        currentWaveMobUUIDs.clear();

        IncursionPattern.IncursionWave wave = waveData.get(waveIndex);
        for (IncursionPattern.SpawnInfo spawnInfo : wave.spawns()) {
            // getOptional, unlike get, does not fall back to the registry's default type for an
            // unknown id.
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(spawnInfo.entityId()).orElse(null);
            // The created instance serves only to test its class; it is never added to the level.
            if (entityType != null && entityType.create(level()) instanceof Mob) {
                // Mth.nextInt uses an inclusive range, so minCount 2 and maxCount 4 queues 2, 3 or
                // 4 copies.
                int count = Mth.nextInt(this.random, spawnInfo.minCount(), spawnInfo.maxCount());
                for (int i = 0; i < count; i++) {
                    spawnQueue.add((EntityType<? extends Mob>) entityType);
                }
            }
        }
        // Shuffling with a seed drawn from the entity's random interleaves the types, so one kind
        // does not always arrive first.
        Collections.shuffle(spawnQueue, new Random(this.random.nextLong()));
    }

    private void spawnMob(ServerLevel level, EntityType<? extends Mob> entityType) {
        // The block position serves only for the difficulty lookup; the mob is placed at the
        // portal's exact coordinates.
        BlockPos spawnPos = this.blockPosition();
        Mob mob = entityType.create(level);
        if (mob != null) {
            mob.setPos(this.getX(), this.getY(), this.getZ());
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null);

            // A target is set only on GenshinEntity mobs, and only when the player is found in
            // this level and alive.
            if (mob instanceof GenshinEntity genshinMob && invasionTargetUUID != null) {
                Player targetPlayer = level.getPlayerByUUID(invasionTargetUUID);
                if (targetPlayer != null && targetPlayer.isAlive()) {
                    genshinMob.setInvasionTarget(targetPlayer);
                }
            }

            // The mob is tracked in both lists before it is added to the level.
            this.spawnedMobUUIDs.add(mob.getUUID());
            this.currentWaveMobUUIDs.add(mob.getUUID());
            
            level.addFreshEntity(mob);

            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.0F);
            InvasionSavedData savedData = InvasionSavedData.get(level);
            // Clients know portals by their position in the saved active list; a portal missing
            // from that list sends no event.
            int portalIndex = savedData.activePortalUUIDs.indexOf(this.getUUID());
            if (portalIndex != -1) {
                ModNetworking.sendPortalSpawnMobEvent(portalIndex);
            }
        }
    }

    private void checkWaveCompletion() {
        // An empty list returns early, so the clear event fires once per wave and never before the
        // first spawn.
        if (level().isClientSide() || currentWaveMobUUIDs.isEmpty()) return;

        currentWaveMobUUIDs.removeIf(uuid -> {
            Entity mob = ((ServerLevel)level()).getEntity(uuid);
            return mob == null || !mob.isAlive();
        });

        if (currentWaveMobUUIDs.isEmpty()) {
            LOGGER.info("Portal {} detected wave clear.", this.getId());
            InvasionSavedData savedData = InvasionSavedData.get((ServerLevel) level());
            int portalIndex = savedData.activePortalUUIDs.indexOf(this.getUUID());
            if (portalIndex != -1) {
                ModNetworking.sendIncursionWaveClearEvent(portalIndex);
            } else {
                LOGGER.warn("Portal {} cleared a wave but was not found in the active portal list!", this.getId());
            }
        }
    }
    
    /**
     * Marks the portal initialized, which starts its server tick logic.
     */
    public void setInvasionData(List<IncursionPattern.IncursionWave> waveData, int waveIntervalTicks, @Nullable UUID invasionTargetUUID) {
        this.waveData = waveData;
        this.waveIntervalTicks = waveIntervalTicks;
        this.invasionTargetUUID = invasionTargetUUID;
        this.isInitialized = true;
    }
    
    /**
     * The portal cannot be pushed or attacked and has no combat actions, goals, navigation speed
     * or attack goal.
     */
    @Override
    public boolean isPushable() { return false; }
    @Override
    public boolean isAttackable() { return false; }
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() { return Collections.emptyList(); }
    @Override protected void registerSpecificGoals() {}
    @Override public double getNavigationSpeedMultiplier() { return 0; }
    @Override protected Goal createAttackGoal() { return null; }
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, state -> {
            // Only the looping idle animation is ever set.
            state.getController().setAnimation(RawAnimation.begin().thenLoop("abyss_portal.animation.idle"));
            return PlayState.CONTINUE;
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    /**
     * Only the state, cooldown, wave index and spawned UUIDs are written; the queue, the
     * current-wave list, the wave data, the interval and the target are not.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag pCompound) {
        super.addAdditionalSaveData(pCompound);
        pCompound.putString("PortalState", state.name());
        pCompound.putInt("Cooldown", cooldown);
        pCompound.putInt("CurrentWave", currentWave);
        
        ListTag uuidList = new ListTag();
        for (UUID uuid : spawnedMobUUIDs) {
            uuidList.add(StringTag.valueOf(uuid.toString()));
        }
        pCompound.put("SpawnedMobs", uuidList);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag pCompound) {
        super.readAdditionalSaveData(pCompound);
        // A tag without the key (a summoned portal) keeps the state the portal was created with.
        if (pCompound.contains("PortalState")) {
            // valueOf throws for a name that does not match a PortalState constant.
            this.state = PortalState.valueOf(pCompound.getString("PortalState"));
        }
        // A missing key reads as 0, which replaces the 200-tick initial delay.
        this.cooldown = pCompound.getInt("Cooldown");
        this.currentWave = pCompound.getInt("CurrentWave");
        
        this.spawnedMobUUIDs.clear();
        if (pCompound.contains("SpawnedMobs", Tag.TAG_LIST)) {
            // Asking for string elements yields an empty list if the stored list holds another tag
            // type, so no UUIDs are restored.
            ListTag uuidList = pCompound.getList("SpawnedMobs", Tag.TAG_STRING);
            for (int i = 0; i < uuidList.size(); ++i) {
                // UUID.fromString throws on a malformed entry.
                this.spawnedMobUUIDs.add(UUID.fromString(uuidList.getString(i)));
            }
        }
    }
    
    @Override
    public boolean isPersistenceRequired() { return true; }
    
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        
        if (!this.level().isClientSide()) {
            ServerLevel level = (ServerLevel)this.level();
            ChunkPos chunkPos = this.chunkPosition();
            // Forcing the chunk keeps the portal and the mobs it spawns ticking with no player
            // nearby.
            level.setChunkForced(chunkPos.x, chunkPos.z, true);
        }
    }

    @Override
    public void remove(Entity.RemovalReason pReason) {
        // The chunk is released and the manager notified before super.remove, while the entity is
        // still in its level.
        if (!this.level().isClientSide()) {
            ServerLevel level = (ServerLevel)this.level();
            ChunkPos chunkPos = this.chunkPosition();
            level.setChunkForced(chunkPos.x, chunkPos.z, false);
            LOGGER.info("Abyss Portal {} un-forcing chunk [{}, {}].", this.getId(), chunkPos.x, chunkPos.z);
        }
        
        if (!this.level().isClientSide()) {
            // The manager is told of every removal reason that reaches this method, not only a
            // kill.
            AbyssalInvasionManager.getInstance().onPortalDestroyed((ServerLevel)this.level(), this);
        }
        super.remove(pReason);
    }
}

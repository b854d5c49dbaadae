// Stand-in for Minecraft's Entity: position, rotation, motion with block collision, fire, water, removal, NBT and synced data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.EntityCapability;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double EPS = 1.0E-7;

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public double xo, yo, zo;
    public float yRotO, xRotO;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb;
    private EntityDimensions dimensions;

    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision, verticalCollisionBelow;
    public boolean hurtMarked, hasImpulse, noPhysics;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    private boolean inLava;
    private int remainingFireTicks = -1;
    private int airSupply = 300;
    private boolean noGravity, invulnerable, silent, sprinting, shiftKeyDown;
    @Nullable private Component customName;
    @Nullable private Entity vehicle;
    /**
     * Nothing in this stub adds to this list or sets vehicle, so isVehicle is always false and
     * riding never applies, unlike vanilla, where startRiding fills both.
     */
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public boolean is(Entity other) { return this == other; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    @Nullable
    public String getEncodeId() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    // ---- capabilities ----
    @Nullable
    public <T, C> T getCapability(EntityCapability<T, C> capability, C context) { return capability.getCapability(this, context); }

    @Nullable
    public <T> T getCapability(EntityCapability<T, Void> capability) { return capability.getCapability(this, null); }

    // ---- position and rotation ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public BlockPos blockPosition() { return blockPosition; }
    public net.minecraft.world.level.ChunkPos chunkPosition() { return new net.minecraft.world.level.ChunkPos(blockPosition); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public BlockState getBlockStateOn() { return level.getBlockState(getOnPos()); }

    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getEyeHeight(), Mth.lerp(partialTick, zo, getZ()));
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = getX(); yo = getY(); zo = getZ();
        yRotO = yRot; xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(getYRot()); }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    // ---- size ----
    public AABB getBoundingBox() { return bb; }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position.x, position.y, position.z); }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    // ---- distance ----
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Entity other, double distance) { return distanceToSqr(other) < distance * distance; }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 add) { setDeltaMovement(getDeltaMovement().add(add)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
        hasImpulse = true;
    }

    /** Pushes this and another overlapping entity apart, as crowding does. */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            double len = Math.sqrt(max);
            dx /= len;
            dz /= len;
            double f = Math.min(1.0, 1.0 / len) * 0.05;
            dx *= f;
            dz *= f;
            if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
            if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
        }
    }

    /**
     * Compares only direct vehicles, whereas vanilla compares root vehicles, so there passengers
     * of a stack of mounts also count as sharing one.
     */
    private boolean isPassengerOfSameVehicle(Entity other) { return vehicle != null && vehicle == other.vehicle; }

    public boolean isPushable() { return false; }
    public boolean isPushedByFluid() { return true; }

    public void moveRelative(float amount, Vec3 input) {
        setDeltaMovement(getDeltaMovement().add(getInputVector(input, amount, getYRot())));
    }

    private static Vec3 getInputVector(Vec3 input, float speed, float yRot) {
        double len = input.lengthSqr();
        if (len < EPS) return Vec3.ZERO;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        double s = Math.sin(Math.toRadians(yRot));
        double c = Math.cos(Math.toRadians(yRot));
        return new Vec3(v.x * c - v.z * s, v.y, v.z * c + v.x * s);
    }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -g, 0.0));
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public float maxUpStep() { return 0.0F; }

    /** Moves by the given amount, stopped by solid blocks (with step-up), updating collisions, onGround and falling. */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            horizontalCollision = verticalCollision = verticalCollisionBelow = false;
            return;
        }
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > EPS) setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean collX = Math.abs(movement.x - allowed.x) > 1.0E-5;
        boolean collZ = Math.abs(movement.z - allowed.z) > 1.0E-5;
        horizontalCollision = collX || collZ;
        verticalCollision = movement.y != allowed.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        onGround = verticalCollisionBelow;
        if (onGround) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            fallDistance = 0.0F;
        } else if (allowed.y < 0.0) {
            fallDistance -= (float) allowed.y;
        }
        if (isInWater()) fallDistance = 0.0F;
        Vec3 dm = getDeltaMovement();
        if (horizontalCollision) dm = new Vec3(collX ? 0.0 : dm.x, dm.y, collZ ? 0.0 : dm.z);
        if (verticalCollision) dm = new Vec3(dm.x, 0.0, dm.z);
        setDeltaMovement(dm);
        if (!level.isClientSide()) {
            if (onGround) {
                BlockPos on = getOnPos();
                BlockState below = level.getBlockState(on);
                below.getBlock().stepOn(level, on, below, this);
            }
            checkInsideBlocks();
        }
    }

    /** Lets each block the entity overlaps act on it (fire, campfires, ...). */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) state.entityInside(level, pos, this);
                    if (isRemoved()) return;
                }
    }

    /**
     * Always false and passes nothing on, while vanilla also forwards the fall damage to
     * passengers unless the type is fall-damage immune.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        Vec3 plain = collideBoundingBox(movement, box);
        boolean collX = movement.x != plain.x, collZ = movement.z != plain.z;
        boolean grounded = onGround || (movement.y != plain.y && movement.y < 0.0);
        float step = maxUpStep();
        if (step > 0.0F && grounded && (collX || collZ)) {
            Vec3 up = collideBoundingBox(new Vec3(0.0, step, 0.0), box);
            AABB raised = box.move(up);
            Vec3 horizontal = collideBoundingBox(new Vec3(movement.x, 0.0, movement.z), raised);
            Vec3 down = collideBoundingBox(new Vec3(0.0, -up.y + Math.min(movement.y, 0.0), 0.0), raised.move(horizontal));
            Vec3 stepped = up.add(horizontal).add(down);
            if (stepped.horizontalDistanceSqr() > plain.horizontalDistanceSqr() + EPS) return stepped;
        }
        return plain;
    }

    private Vec3 collideBoundingBox(Vec3 m, AABB box) {
        double dy = clipAxis(box, 1, m.y);
        box = box.move(0.0, dy, 0.0);
        double dx, dz;
        if (Math.abs(m.x) >= Math.abs(m.z)) {
            dx = clipAxis(box, 0, m.x);
            box = box.move(dx, 0.0, 0.0);
            dz = clipAxis(box, 2, m.z);
        } else {
            dz = clipAxis(box, 2, m.z);
            box = box.move(0.0, 0.0, dz);
            dx = clipAxis(box, 0, m.x);
        }
        return new Vec3(dx, dy, dz);
    }

    /** How far the box can move along one axis (0=x, 1=y, 2=z) before touching a solid block. */
    private double clipAxis(AABB box, int axis, double d) {
        if (Math.abs(d) < EPS) return 0.0;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] lo = min.clone(), hi = max.clone();
        if (d > 0) hi[axis] += d; else lo[axis] += d;
        int x0 = Mth.floor(lo[0] + EPS), x1 = Mth.floor(hi[0] - EPS);
        int y0 = Mth.floor(lo[1] + EPS), y1 = Mth.floor(hi[1] - EPS);
        int z0 = Mth.floor(lo[2] + EPS), z1 = Mth.floor(hi[2] - EPS);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    int[] b = {x, y, z};
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    double top = isObstacle(state) ? 1.0 : axis == 1 && d < 0 && standsOn(state, pos) ? 0.5 : 0.0;
                    if (top == 0.0) continue;
                    if (d > 0 && max[axis] <= b[axis] + EPS) d = Math.min(d, b[axis] - max[axis]);
                    else if (d < 0 && min[axis] >= b[axis] + top - EPS) d = Math.max(d, b[axis] + top - min[axis]);
                }
            }
        }
        return Math.abs(d) < EPS ? 0.0 : d;
    }

    private static boolean isObstacle(BlockState state) { return !state.isAir() && state.isSolid(); }

    /** A source block's lower half (no more of its fluid above) holds up a living entity that can stand on that fluid. */
    private boolean standsOn(BlockState state, BlockPos pos) {
        FluidState fluid = state.getFluidState();
        return fluid.isSource() && this instanceof LivingEntity living && living.canStandOnFluid(fluid)
                && !level.getFluidState(pos.above()).is(fluid.getType());
    }

    // ---- fluids ----
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInLava() { return inLava; }
    /**
     * Looks for a water block at eye height, while vanilla tests the eye against the water fluid
     * tag and the fluid's surface, so waterlogged blocks count there.
     */
    public boolean isUnderWater() { return level.getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).is(Blocks.WATER); }

    protected void updateFluidState() {
        boolean water = false, lava = false;
        AABB box = getBoundingBox().deflate(0.001);
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(pos);
                    if (s.getFluidState().isEmpty() || y + s.getFluidState().getHeight(level, pos) < box.minY) continue;
                    // Only water and lava blocks count here, so waterlogged blocks are missed and
                    // no current pushes the entity, unlike vanilla, which checks fluid tags and
                    // applies the flow.
                    if (s.is(Blocks.WATER)) water = true;
                    else if (s.is(Blocks.LAVA)) lava = true;
                }
        wasTouchingWater = water;
        inLava = lava;
        if (water) {
            fallDistance = 0.0F;
            clearFire();
        }
    }

    // ---- fire and air ----
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0F)); }
    public void clearFire() { setRemainingFireTicks(0); }
    /**
     * Vanilla also reads the synced on-fire flag on the client, but this stub reads only
     * remainingFireTicks, which baseTick counts down only on the server.
     */
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public boolean fireImmune() { return type.fireImmune(); }

    public void lavaHurt() {
        if (!fireImmune()) {
            igniteForSeconds(15.0F);
            hurt(damageSources().lava(), 4.0F);
        }
    }

    public int getMaxAirSupply() { return 300; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }

    // ---- ticking ----
    public void tick() { baseTick(); }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        updateFluidState();
        if (!level.isClientSide()) {
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
                } else {
                    if (remainingFireTicks % 20 == 0 && !isInLava()) hurt(damageSources().onFire(), 1.0F);
                    setRemainingFireTicks(remainingFireTicks - 1);
                }
            }
            if (isInLava()) {
                lavaHurt();
                fallDistance *= 0.5F;
            }
        }
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        setRemainingFireTicks(remainingFireTicks + 1);
        if (remainingFireTicks == 0) igniteForSeconds(8.0F);
        hurt(damageSources().lightningBolt(), 5.0F);
    }

    public void handleEntityEvent(byte id) {}
    public void handleDamageEvent(DamageSource source) {}

    // ---- damage ----
    public boolean isInvulnerable() { return invulnerable; }

    /**
     * A fixed list of four damage types stands in for vanilla's is_fire tag, and FELL_OUT_OF_WORLD
     * stands in for its bypasses_invulnerability tag, and vanilla also refuses fall damage for
     * fall-immune types.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        boolean fire = source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA)
                || source.is(DamageTypes.HOT_FLOOR);
        return isRemoved()
                || (invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.isCreativePlayer())
                || (fire && fireImmune());
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    public void markHurt() { hurtMarked = true; }
    public boolean isAttackable() { return true; }

    /** A player's use of the held item on this entity; nothing happens by default. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- removal ----
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    /**
     * Only records the first reason, while vanilla also makes the entity stop riding, ejects its
     * passengers and notifies the level's callback.
     */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }
    public void onAddedToLevel() {}

    // ---- flags ----
    public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /**
     * Always false, while vanilla compares scoreboard teams.
     */
    public boolean isAlliedTo(Entity other) { return false; }

    // ---- names ----
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * Vanilla adds team formatting and a hover event, but this returns the plain name.
     */
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }

    // ---- riding ----
    public boolean isVehicle() { return !passengers.isEmpty(); }
    @Nullable public Entity getVehicle() { return vehicle; }

    // ---- sounds, items, tracking ----
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    /**
     * Plays nothing, while vanilla plays the sound at the entity unless it is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}
    public void playSound(SoundEvent sound) {}

    @Nullable public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0.0F); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    // ---- NBT ----
    public boolean save(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    /**
     * Position, motion and rotation go under separate keys here, while vanilla stores them as Pos,
     * Motion and Rotation list tags, so tags written here and by the game don't load in each
     * other.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("PosX", getX());
        tag.putDouble("PosY", getY());
        tag.putDouble("PosZ", getZ());
        Vec3 dm = getDeltaMovement();
        tag.putDouble("MotionX", dm.x);
        tag.putDouble("MotionY", dm.y);
        tag.putDouble("MotionZ", dm.z);
        tag.putFloat("Yaw", getYRot());
        tag.putFloat("Pitch", getXRot());
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (silent) tag.putBoolean("Silent", true);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Air")) airSupply = tag.getInt("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        silent = tag.getBoolean("Silent");
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
                getName().getString(), id, getX(), getY(), getZ());
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean shouldSave() { return save; }
    }
}

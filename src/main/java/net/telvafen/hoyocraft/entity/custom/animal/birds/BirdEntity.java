package net.telvafen.hoyocraft.entity.custom.animal.birds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.entity.ai.goal.BirdFlightGoal;
import net.telvafen.hoyocraft.entity.core.GenshinWildlife;

/**
 * Base for birds that hop about on the ground, take off now and then, wander in the air and land
 * again. The flight mode is synced so client animations can read it; the move control of the
 * subclass flies or hops according to it.
 */
public abstract class BirdEntity extends GenshinWildlife {

    public enum FlightMode {
        GROUNDED,
        FLYING
    }

    /**
     * Stored as the enum ordinal.
     */
    private static final EntityDataAccessor<Integer> DATA_FLIGHT_MODE = SynchedEntityData.defineId(BirdEntity.class, EntityDataSerializers.INT);

    /**
     * Set by the flight goal once the first climb reaches its height. The landing goal waits for
     * it, so a bird never tries to land in the middle of its take-off.
     */
    public boolean hasCompletedInitialAscent = false;

    protected BirdEntity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLIGHT_MODE, FlightMode.GROUNDED.ordinal());
    }

    public FlightMode getCurrentFlightMode() {
        return FlightMode.values()[this.entityData.get(DATA_FLIGHT_MODE)];
    }

    public void setCurrentFlightMode(FlightMode mode) {
        this.entityData.set(DATA_FLIGHT_MODE, mode.ordinal());
    }

    /**
     * How far above its take-off block the bird climbs before it starts to wander in the air.
     */
    public double getConfigurableAscentHeight() {
        return 10.0D;
    }

    /**
     * Flying navigation reaches points in the air for the flight and landing goals. On the ground
     * the move control only follows its x and z, hopping.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    /**
     * The flight goal must have a larger number than the subclass's landing goal (6): a running
     * goal only gives way to a smaller number, and the flight goal keeps running for the whole
     * flight. Breeding comes first, so birds in love are not carried off by a take-off.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(3, new BreedGoal(this, 1.0D));
        this.goalSelector.addGoal(7, new BirdFlightGoal(this, 1.0D, 1.0D, 1.0D));
        // The stroll is for the ground only; in the air the flight goal does the wandering.
        this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 1.0D) {
            @Override
            public boolean canUse() {
                return getCurrentFlightMode() == FlightMode.GROUNDED && super.canUse();
            }
        });
    }

    /**
     * Birds glide down and take no fall damage.
     */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }
}

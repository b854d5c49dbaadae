/*
 * A finch bird mob that takes one of four colour variants, keeps it in synced entity data and
 * saved NBT, and drives a GeckoLib animation controller. finalizeSpawn rolls a random variant for
 * any spawn reason other than breeding, and getBreedOffspring rolls one for a chick when both
 * parents are finches. tick counts consecutive ticks off the ground. The animation predicate reads
 * that count, so the flying loop starts only after 20 airborne ticks and short hops keep the
 * ground animations. Movement runs through a FinchMoveControl set in the constructor.
 */
package net.telvafen.hoyocraft.entity.custom.animal.birds.finch;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.ai.goal.BirdLandingGoal;
import net.telvafen.hoyocraft.entity.ai.goal.FinchMoveControl;
import net.telvafen.hoyocraft.entity.custom.animal.birds.BirdEntity;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class FinchEntity extends BirdEntity {
    /**
     * The variant is stored as the enum ordinal. Reordering or inserting Variant constants
     * therefore changes which colour existing saves and synced values map to.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT_ID = SynchedEntityData.defineId(FinchEntity.class, EntityDataSerializers.INT);
    /**
     * Consecutive ticks spent off the ground. tick resets it to 0 whenever the finch is on the
     * ground.
     */
    private int airborneTimer = 0;
    /**
     * Twenty ticks is one second at the standard tick rate. An airborne spell shorter than this
     * never reaches the flying animation.
     */
    private static final int FLYING_ANIMATION_DELAY = 20;

    public FinchEntity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        // Replaces the move control inherited from the base mob, so every goal's movement request
        // goes through FinchMoveControl.
        this.moveControl = new FinchMoveControl(this, 20, true);
    }

    public enum Variant {
        GOLDEN,
        SNOW,
        CRIMSON,
        EMERALD;

        /**
         * Each of the four constants is equally likely, since nextInt(4) yields 0 to 3.
         */
        public static Variant getRandom(RandomSource random) {
            Variant[] variants = values();
            return variants[random.nextInt(variants.length)];
        }
    }

    @Override
    public double getConfigurableAscentHeight() {
        return 15.0D;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every finch starts as GOLDEN until a spawn roll, a breeding roll or loaded NBT sets
        // another variant.
        builder.define(DATA_VARIANT_ID, Variant.GOLDEN.ordinal());
    }

    public Variant getVariant() {
        return Variant.values()[this.entityData.get(DATA_VARIANT_ID)];
    }

    public void setVariant(Variant variant) {
        this.entityData.set(DATA_VARIANT_ID, variant.ordinal());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("Variant", this.getVariant().ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A tag without "Variant" reads as 0, which is GOLDEN. A stored number of 4 or more throws
        // ArrayIndexOutOfBoundsException here.
        this.setVariant(Variant.values()[compound.getInt("Variant")]);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.onGround()) {
            airborneTimer++;
        } else {
            airborneTimer = 0;
        }
    }

    private boolean shouldPlayFlyingAnimation() {
        return !this.onGround() && airborneTimer >= FLYING_ANIMATION_DELAY;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // With reason BREEDING the finch keeps whatever variant is already set. Every other reason
        // rolls a new one before the parent's spawn setup runs.
        if (reason != MobSpawnType.BREEDING) {
            this.setVariant(Variant.getRandom(this.random));
        }
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    public boolean isFood(ItemStack stack) {
        return stack.is(Items.WHEAT_SEEDS) ||
                stack.is(Items.MELON_SEEDS) ||
                stack.is(Items.PUMPKIN_SEEDS) ||
                stack.is(Items.BEETROOT_SEEDS) ||
                stack.is(Items.TORCHFLOWER_SEEDS) ||
                stack.is(Items.PITCHER_POD);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.FLYING_SPEED, 0.5D)
                .add(Attributes.STEP_HEIGHT, 2.0D)
                .add(Attributes.JUMP_STRENGTH, 0.12D);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel serverLevel, AgeableMob ageableMob) {
        FinchEntity baby = ModEntities.FINCH.get().create(serverLevel);
        // The chick's colour is a fresh random roll, not taken from either parent. If the other
        // parent is not a finch, the chick keeps the default GOLDEN.
        if (baby != null && ageableMob instanceof FinchEntity otherParent) {
            baby.setVariant(Variant.getRandom(serverLevel.random));
        }
        return baby;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        super.registerControllers(controllerRegistrar);
        controllerRegistrar.add(new AnimationController<>(this, "FinchController", 0, this::predicate));
    }

    private <E extends FinchEntity> PlayState predicate(AnimationState<E> event) {
        // The checks run in priority order: fleeing, flying, walking, then idle. The first match
        // sets a looping animation.
        var finch = (FinchEntity) event.getAnimatable();

        // While fleeing, the idle loop plays even in the air, so it overrides the flying
        // animation.
        if (finch.getFleeFromAttackerTarget() != null && finch.getFleeFromAttackerTimeRemaining() > 0) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("finch.animation.idle"));
            return PlayState.CONTINUE;
        }

        if (finch.shouldPlayFlyingAnimation()) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("finch.animation.flying"));
            return PlayState.CONTINUE;
        }

        // Walking plays only in GROUNDED mode. A finch moving in another flight mode with fewer
        // than 20 airborne ticks falls through to idle.
        if (finch.getCurrentFlightMode() == BirdEntity.FlightMode.GROUNDED && event.isMoving()) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("finch.animation.walking"));
            return PlayState.CONTINUE;
        }

        event.getController().setAnimation(RawAnimation.begin().thenLoop("finch.animation.idle"));
        return PlayState.CONTINUE;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // FloatGoal at priority 0 outranks every other goal, so swimming takes precedence. The
        // landing goal sits at priority 6.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new BirdLandingGoal(this, 1.0d));
    }
}

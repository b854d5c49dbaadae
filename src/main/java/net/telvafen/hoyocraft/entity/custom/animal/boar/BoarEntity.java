/*
 * A boar mob that runs from nearby players and, when off cooldown, charges one of them. A synced
 * ramming flag links the server-side BoarRamGoal to the speed boost, dust particles and the
 * client-side animation predicate. The boar is fleeing while its flee-from-attacker timer runs, or
 * when a survival or adventure player is within 8 blocks; getSpeed then multiplies the base speed
 * by 1.6 unless it is ramming. A charge fixes a horizontal direction at start and drives the boar
 * along it for up to 50 ticks, hitting living entities it touches. When the charge stops, it sets
 * a 2400-tick cooldown, which tick counts down and save data persists.
 */
package net.telvafen.hoyocraft.entity.custom.animal.boar;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinWildlife;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BoarEntity extends GenshinWildlife {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The flag is synced so that the client-side predicate can play the fast run while the
     * server-side goal drives the charge.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_RAMMING = SynchedEntityData.defineId(BoarEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Ticks until another charge is allowed. BoarRamGoal.stop sets it to 2400, the server tick
     * lowers it to 0, and NBT keeps it across reloads.
     */
    public int ramCooldown = 0;

    public BoarEntity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 25.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_IS_RAMMING, false);
    }

    public boolean isRamming() {
        return this.entityData.get(DATA_IS_RAMMING);
    }

    public void setRamming(boolean ramming) {
        this.entityData.set(DATA_IS_RAMMING, ramming);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower numbers win, so a charge that claims MOVE and LOOK can take over from tempting,
        // following a parent or strolling.
        this.goalSelector.addGoal(1, new BoarRamGoal(this));
        this.goalSelector.addGoal(3, new TemptGoal(this, 0.7D, stack -> stack.is(Items.CARROT) || stack.is(Items.POTATO), false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 0.7D));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7D));
    }

    public boolean isFleeing() {
        // An active flee-from-attacker state counts first. Otherwise the same 8-block player test
        // that BoarRamGoal.canUse applies makes the boar flee.
        if (this.getFleeFromAttackerTarget() != null && this.getFleeFromAttackerTimeRemaining() > 0) {
            return true;
        }
        Player nearestPlayer = this.level().getNearestPlayer(this, 8.0D);
        return nearestPlayer != null && !nearestPlayer.isCreative() && !nearestPlayer.isSpectator();
    }

    @Override
    public float getSpeed() {
        float baseSpeed = super.getSpeed();
        // For example, a base of 0.25 becomes 0.4 while fleeing. During a charge the base value is
        // used, because the goal sets velocity directly.
        if (this.isFleeing() && !this.isRamming()) {
            return baseSpeed * 1.6f;
        }
        return baseSpeed;
    }

    @Override
    public void tick() {
        super.tick();
        // The cooldown and particles run only on the server. sendParticles broadcasts the
        // particles to clients.
        if (!this.level().isClientSide()) {
            if (this.ramCooldown > 0) this.ramCooldown--;
            // Dust appears only while the boar flees on foot and moves horizontally faster than
            // about 0.07 blocks per tick (squared 0.005), on about half of those ticks. Each time
            // it is one particle of the block underfoot.
            if (this.isFleeing() && !this.isRamming() && this.onGround() && this.getDeltaMovement().horizontalDistanceSqr() > 0.005D && this.random.nextFloat() < 0.5f) {
                if (this.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, this.getBlockStateOn()), this.getX(), this.getY() + 0.1, this.getZ(), 1, (this.random.nextDouble() - 0.5) * 0.2, 0.0, (this.random.nextDouble() - 0.5) * 0.2, 0.0);
                }
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("RamCooldown", this.ramCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A save without the key reads as 0, so the boar may charge as soon as it loads.
        this.ramCooldown = compound.getInt("RamCooldown");
    }

    public boolean isFood(ItemStack stack) {
        return stack.is(Items.CARROT) || stack.is(Items.POTATO) || stack.is(Items.BEETROOT);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // The 5-tick transition blends between the run, walk and idle loops.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 5, this::predicate));
    }

    /**
     * Ramming plays the run loop at double speed and fleeing plays it at 1.4. The speed is reset
     * to 1.0 before walk or idle, because the controller keeps the last speed it was given.
     */
    private PlayState predicate(AnimationState<BoarEntity> event) {
        if (this.isRamming()) {
            event.getController().setAnimationSpeed(2.0D);
            event.getController().setAnimation(RawAnimation.begin().thenLoop("boar.animation.run"));
            return PlayState.CONTINUE;
        }

        if (this.isFleeing() && event.isMoving()) {
            event.getController().setAnimationSpeed(1.4F);
            event.getController().setAnimation(RawAnimation.begin().thenLoop("boar.animation.run"));
            return PlayState.CONTINUE;
        }

        event.getController().setAnimationSpeed(1.0D);

        if (event.isMoving()) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("boar.animation.walk"));
            return PlayState.CONTINUE;
        }

        event.getController().setAnimation(RawAnimation.begin().thenLoop("boar.animation.idle"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static class BoarRamGoal extends Goal {
        private final BoarEntity boar;
        /**
         * Chosen in canUse and held until stop. The charge aims at where this player stood when
         * the charge started.
         */
        private Player targetPlayer;
        private int chargeTicks = 0;
        /**
         * Fixed in start, so the boar does not steer after a player who moves away.
         */
        private Vec3 chargeDirection;

        private static final int CHARGE_DURATION = 50;
        /**
         * Horizontal blocks per tick. Over the 50-tick limit a charge covers at most about 21
         * blocks.
         */
        private static final double CHARGE_SPEED = 0.42D;

        public BoarRamGoal(BoarEntity boar) {
            this.boar = boar;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (this.boar.ramCooldown > 0) return false;
            // With the cooldown at 0, any survival or adventure player within 8 blocks starts a
            // charge, using the same test as isFleeing.
            Player nearestPlayer = this.boar.level().getNearestPlayer(this.boar, 8.0D);
            if (nearestPlayer != null && !nearestPlayer.isCreative() && !nearestPlayer.isSpectator()) {
                this.targetPlayer = nearestPlayer;
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // The charge ends after 50 ticks, or earlier if the target is gone or dead.
            return this.chargeTicks < CHARGE_DURATION && this.targetPlayer != null && this.targetPlayer.isAlive();
        }

        @Override
        public void start() {
            this.chargeTicks = 0;
            this.boar.setRamming(true);
            Vec3 targetPos = this.targetPlayer.position();
            // Zeroing y before normalising keeps the charge level. If the player stands straight
            // above the boar, the flattened vector is zero, so the boar's flattened look direction
            // is used instead.
            this.chargeDirection = targetPos.subtract(this.boar.position()).multiply(1, 0, 1).normalize();
            if (this.chargeDirection.lengthSqr() < 0.001D) {
                this.chargeDirection = this.boar.getLookAngle().multiply(1, 0, 1).normalize();
            }
            // Stops any current path so that navigation does not fight the velocity set each tick.
            this.boar.getNavigation().stop();
            this.boar.level().playSound(null, this.boar.blockPosition(), SoundEvents.PIGLIN_BRUTE_ANGRY, SoundSource.NEUTRAL, 1.2F, 0.8F);
        }

        @Override
        public void stop() {
            this.boar.setRamming(false);
            // 2400 ticks is two minutes at 20 ticks per second.
            this.boar.ramCooldown = 2400;
            this.targetPlayer = null;
            this.chargeDirection = null;
            this.chargeTicks = 0;
        }

        @Override
        public void tick() {
            if (this.chargeDirection == null) return;
            this.chargeTicks++;
            // Converts the direction to Minecraft yaw, where 0 faces +z. For example, (0,0,1)
            // gives 90−90 = 0, and (1,0,0) gives 0−90 = −90, which faces +x.
            float yaw = (float) (Math.atan2(this.chargeDirection.z, this.chargeDirection.x) * (180D / Math.PI)) - 90.0F;
            this.boar.setYRot(yaw);
            this.boar.setYBodyRot(yaw);
            this.boar.setYHeadRot(yaw);
            // Only x and z are replaced, so gravity and falling still act on the vertical
            // velocity.
            this.boar.setDeltaMovement(this.chargeDirection.x * CHARGE_SPEED, this.boar.getDeltaMovement().y, this.chargeDirection.z * CHARGE_SPEED);
            // Hits are checked on every second tick, at most 25 times per charge. The box is grown
            // by 0.5 on each side, and allies and the boar itself are left out.
            if (this.chargeTicks % 2 == 0) {
                List<LivingEntity> targets = this.boar.level().getEntitiesOfClass(
                        LivingEntity.class,
                        this.boar.getBoundingBox().inflate(0.5D),
                        entity -> entity != this.boar && !entity.isAlliedTo(this.boar)
                );
                for (LivingEntity victim : targets) {
                    // Knockback and sound follow only when hurt reports the damage landed.
                    // knockback pushes opposite to the vector it is given, so negating the charge
                    // direction throws the victim forward along the charge.
                    if (victim.hurt(this.boar.damageSources().mobAttack(this.boar), 3.0f)) {
                        victim.knockback(1.0D, -this.chargeDirection.x, -this.chargeDirection.z);
                        this.boar.level().playSound(null, this.boar.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.NEUTRAL, 0.6F, 1.2F);
                    }
                }
            }
            // On about 80% of grounded ticks during a charge, two dust particles of the block
            // underfoot are sent.
            if (this.boar.onGround() && this.boar.getRandom().nextFloat() < 0.8F && this.boar.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, this.boar.getBlockStateOn()), this.boar.getX(), this.boar.getY() + 0.1, this.boar.getZ(), 2, (this.boar.getRandom().nextDouble() - 0.5) * 0.3, 0.0, (this.boar.getRandom().nextDouble() - 0.5) * 0.3, 0.0);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PIG_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.PIG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PIG_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 1.4F;
    }

    @Override
    public float getVoicePitch() {
        // The difference of two random floats lies between −1 and 1. Scaled by 0.15 and offset by
        // 0.65, the pitch falls between 0.5 and 0.8.
        return (this.random.nextFloat() - this.random.nextFloat()) * 0.15F + 0.65F;
    }
}

/*
 * Defines a fire slime mob whose only combat action is a short grounded bump, animated by three
 * GeckoLib controllers that read synced state flags. On the server, each tick first turns water
 * blocks at and just below its feet into cobblestone. It then runs the normal entity tick, heals
 * the slime slowly while it sits in lava, and now and then sends falling-lava particles. The
 * attacking and jumping flags change through setAttackingGeckoLib and setJumpingAttack, which on
 * the server push them to clients with ModNetworking so the client-side animation predicates can
 * read them. Fire, burning and lava damage are ignored, lava counts as ground it can stand on,
 * getSpeed rises 1.8 times in or on lava, and a nested goal wanders toward lava or solid ground
 * when there is no target.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.AggroReactionGoal;
import net.telvafen.hoyocraft.entity.core.combat.ITauntableGenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.actions.CombatAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.types.ElementalEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks.ISlimeAttackState;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks.SlimeAttackGoal;
import net.telvafen.hoyocraft.network.ModNetworking;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PyroSlimeEntity extends ElementalEntity implements GeoEntity, ISlimeAttackState, ITauntableGenshinEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * True while a hop attack is under way; read by both animation predicates and sent in every
     * state sync.
     */
    private boolean isJumpingAttack = false;
    /**
     * Taunt index stored by setTauntState and carried in each state sync; getAvailableTauntStates
     * offers only index 1.
     */
    private int currentTauntIndex = 0;
    /**
     * True while a combat action clip should play; the action controller plays
     * getCurrentActionAnimationName only while this is set.
     */
    private boolean attackingGeckoLib = false;
    /**
     * Stored without a sync of its own; clients receive it the next time either flag setter sends
     * a state sync.
     */
    private boolean leftCircling = false;

    @Override
    public boolean isAttackingGeckoLib() { return attackingGeckoLib; }
    /**
     * Ticks left before the next lava heal; tick is the only place that counts it down or resets
     * it.
     */
    private int regenerationCooldown = 0;

    private static final double LAVA_SURFACE_OFFSET = 0.0;
    /**
     * Radius around the slime's position, in blocks, inside which water block centers become
     * cobblestone; the squared form lets tick compare without a square root per block.
     */
    private static final double WATER_SOLIDIFICATION_DISTANCE = 1.1;
    private static final double WATER_SOLIDIFICATION_DISTANCE_SQ =
            WATER_SOLIDIFICATION_DISTANCE * WATER_SOLIDIFICATION_DISTANCE;

    /**
     * With the countdown, one heal of REGENERATION_AMOUNT lands every 41 ticks in lava: the heal
     * tick plus 40 countdown ticks.
     */
    private static final int REGENERATION_INTERVAL = 40;
    private static final float REGENERATION_AMOUNT = 1.0F;

    private AnimationController<PyroSlimeEntity> actionAnimationController;

    public PyroSlimeEntity(EntityType<? extends PyroSlimeEntity> entityType, Level level) {
        super(entityType, level);
        // A zero malus lets the pathfinder route through water and lava as freely as over open
        // ground.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0f);
        this.setPathfindingMalus(PathType.LAVA, 0.0f);
        // Swaps in the move control that holds the slime at the lava surface; an offset of 0 aims
        // exactly at the top of the lava column.
        this.moveControl = new PyroSlimeMoveControl(this, LAVA_SURFACE_OFFSET);
        this.ensureSpecificGoalsRegistered();
    }

    /**
     * Bump action that, beyond the base CombatAction checks, may start only while the slime is on
     * the ground or in lava, so it is never begun in midair.
     */
    private static class GroundedBumpAction extends CombatAction {
        public GroundedBumpAction(CombatActionParameters params) {
            super(params);
        }

        @Override
        public boolean canPerform(GenshinEntity entity) {
            if (!super.canPerform(entity)) {
                return false;
            }
            boolean isOnSolidGround = entity.onGround();
            boolean isInLava = entity.isInLava();

            if (!isOnSolidGround && !isInLava) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the 20-tick bump: one navigate-to-target movement segment plus one damage event with
     * flame particles and the on-fire hurt sound.
     */
    private static CombatAction.CombatActionParameters createPyroSlimeBumpParams() {
        String actionNameForLogging = "PyroSlimeBump";
        String animationName = "pyro_slime.animation.bump";
        int totalActionDurationTicks = 20;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int walkMovementStartTime = 2;
        float desiredEffectiveSpeed = 0.1F;
        float entityBaseSpeed = 0.15F;
        // The segment speed is a multiplier on the entity's base speed, so 0.1 / 0.15 ≈ 0.667
        // yields an effective 0.1 against the 0.15 MOVEMENT_SPEED set in createAttributes.
        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;
        int walkMovementDurationTicks = 10;
        // The walk starts at tick 2 of the action and lasts 10 ticks.
        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime, walkMovementDurationTicks, CombatAction.MovementType.NAVIGATE_TO_TARGET,
                speedMultiplierForWalk, true, 0.0F, 0.0F, null));

        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
        damageEvents.add(new CombatAction.DamageEventConfig(
                10,
                5.0F,
                1.6F,
                new Vec3(0.0, 1.0, 2.4),
                0.3f,
                0.1f,
                ParticleTypes.FLAME, 10,
                0.5f, 0.05f,
                SoundEvents.PLAYER_HURT_ON_FIRE,
                SoundSource.HOSTILE,
                0.8f, 1.1f
        ));

        boolean continuouslyFaceTarget = true;

        return new CombatAction.CombatActionParameters(
                actionNameForLogging,
                animationName,
                totalActionDurationTicks,
                movements,
                damageEvents,
                continuouslyFaceTarget
        );
    }

    /**
     * Each call returns a new GroundedBumpAction built on its own freshly made parameter set.
     */
    public static IGenshinAction createPyroSlimeBumpAction() {
        return new GroundedBumpAction(createPyroSlimeBumpParams());
    }

    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();
        // A supplier is stored, so each use builds a fresh action object from
        // createPyroSlimeBumpAction.
        actions.add(PyroSlimeEntity::createPyroSlimeBumpAction);
        return actions;
    }

    /**
     * STEP_HEIGHT 2.0 lets the slime step up rises of up to two blocks, and MOVEMENT_SPEED 0.15 is
     * the base that the bump's speed multiplier is worked out against.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 58.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.15D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.STEP_HEIGHT, 2.0D);
    }

    /**
     * With its 0-tick transition, this controller starts the aggro clip the moment the indicator
     * appears and drops it the moment the indicator goes.
     */
    private PlayState instantStatePredicate(AnimationState<PyroSlimeEntity> event) {
        PyroSlimeEntity entity = event.getAnimatable();
        AnimationController<PyroSlimeEntity> controller = event.getController();
        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("pyro_slime.animation.aggro");


        // The aggro animation plays while the synced aggro indicator is shown.
        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            // This runs on every animation frame while the indicator is up, so the flag is cleared
            // repeatedly rather than once.
            entity.setNeedsAggroReaction(false);
            return PlayState.CONTINUE;
        }

        // Drops any held clip so the controller is left empty when it stops.
        if (controller.getCurrentAnimation() != null) {
            controller.setAnimation(null);
        }
        return PlayState.STOP;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // Three controllers in this order: base movement loops, one-shot action clips, and the
        // aggro reaction; the first two blend over 5 ticks, the last switches at once.
        AnimationController<PyroSlimeEntity> baseController = new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);
        // Kept in a field so the flag setters can force it to restart a clip from its first frame.
        actionAnimationController = new AnimationController<>(this, "action_controller", 5, this::actionPredicate);
        controllerRegistrar.add(actionAnimationController);
        AnimationController<PyroSlimeEntity> instantStateController = new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);
    }

    /**
     * Picks the walk or idle loop unless an action or a hop is playing.
     */
    private PlayState basePredicate(AnimationState<PyroSlimeEntity> event) {
        PyroSlimeEntity entity = event.getAnimatable();
        AnimationController<PyroSlimeEntity> controller = event.getController();

        // Returning CONTINUE with no clip keeps the controller active but empty, so only the
        // action controller's clip shows during attacks and hops.
        if (entity.isAttackingGeckoLib() || entity.isJumpingAttack()) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }

        RawAnimation idleAnim = RawAnimation.begin().thenLoop("pyro_slime.animation.idle");
        RawAnimation walkAnim = RawAnimation.begin().thenLoop("pyro_slime.animation.walk");

        if (event.isMoving()) {
            controller.setAnimation(walkAnim);
        } else {
            controller.setAnimation(idleAnim);
        }
        return PlayState.CONTINUE;
    }

    /**
     * Clip priority: the named combat action first, then the hop, otherwise nothing and the
     * controller stops.
     */
    private PlayState actionPredicate(AnimationState<PyroSlimeEntity> event) {
        PyroSlimeEntity entity = event.getAnimatable();
        AnimationController<PyroSlimeEntity> controller = event.getController();

        String currentGlobalActionAnimName = entity.getCurrentActionAnimationName();
        if (controller.getCurrentAnimation() != null) {
        }

        // If the flag is set but no action name is available, this branch is skipped and the hop
        // check below runs instead.
        if (entity.isAttackingGeckoLib() && currentGlobalActionAnimName != null && !currentGlobalActionAnimName.isEmpty()) {
            controller.setAnimation(RawAnimation.begin().thenPlay(currentGlobalActionAnimName));
            return PlayState.CONTINUE;
        }

        if (entity.isJumpingAttack()) {
            // Restarts the hop only when nothing is loaded, another clip is loaded, or the last
            // hop has stopped, so a running hop is not restarted every frame.
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("pyro_slime.animation.hop") || controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(RawAnimation.begin().thenPlay("pyro_slime.animation.hop"));
            }
            return PlayState.CONTINUE;
        }

        if (controller.getCurrentAnimation() != null) {
            controller.setAnimation(null);
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Goal priorities, lower running first: aggro reaction 0, attack 1, lava wander 5; targets
     * come from whoever hurt the slime, then from the nearest player it can see.
     */
    @Override
    protected void registerSpecificGoals() {
        super.registerGoals();
        goalSelector.addGoal(0, new AggroReactionGoal<PyroSlimeEntity>(this, 15));
        goalSelector.addGoal(1, createAttackGoal());
        goalSelector.addGoal(5, new PyroSlimeLavaWanderGoal(this, 1.0D));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected net.minecraft.world.entity.ai.goal.Goal createAttackGoal() {
        return new SlimeAttackGoal<>(this);
    }

    @Override
    public double getNavigationSpeedMultiplier() { return 1.0D; }

    /**
     * On the client an unchanged value returns early so the hop clip is not reset; on the server
     * every call, changed or not, sends a state sync.
     */
    @Override
    public void setJumpingAttack(boolean jumping) {
        boolean previousState = this.isJumpingAttack;
        if (previousState == jumping && this.level().isClientSide()) return;
        this.isJumpingAttack = jumping;
        // A new hop always resets the action controller so the clip plays from its first frame.
        if (jumping && actionAnimationController != null) {
            if (actionAnimationController.getAnimationState() != null) {
            }
            actionAnimationController.forceAnimationReset();
        }
        if (!this.level().isClientSide()) {
            // Sends all current flags together, including the taunt index and circling direction.
            ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack);
        }
    }

    @Override
    public boolean isJumpingAttack() { return this.isJumpingAttack; }

    @Override
    public void setTauntState(int index) { this.currentTauntIndex = index; }

    @Override
    public int getTauntState() { return this.currentTauntIndex; }

    @Override
    public int[] getAvailableTauntStates() { return new int[]{ 1 }; }

    /**
     * Acts only on a real change; the clip reset happens on the client and the broadcast on the
     * server.
     */
    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;
            if (attacking && this.level().isClientSide() && actionAnimationController != null) {
                actionAnimationController.forceAnimationReset();
            }
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, isJumpingAttack());
            }
        }
    }

    @Override
    public void setLeftCircling(boolean leftCircling) {
        this.leftCircling = leftCircling;
    }

    @Override
    public void tick() {
        // Runs before super.tick, so fluid checks made during this tick already see cobblestone
        // where water was.
        if (!this.level().isClientSide()) {
            // Turn nearby water at and below the slime's feet into cobblestone
            Vec3 entityPos = this.position();
            BlockPos originBlock = this.blockPosition();
            // maxOffset is ceil(1.1) + 1 = 3, so 7 × 2 × 7 = 98 positions are scanned and the
            // distance test below narrows them.
            int maxOffset = (int) Math.ceil(WATER_SOLIDIFICATION_DISTANCE) + 1;

            for (int x = -maxOffset; x <= maxOffset; x++) {
                for (int y = -1; y <= 0; y++) {
                    for (int z = -maxOffset; z <= maxOffset; z++) {
                        BlockPos targetPos = originBlock.offset(x, y, z);
                        Vec3 targetBlockCenter = Vec3.atCenterOf(targetPos);
                        double distanceSq = entityPos.distanceToSqr(targetBlockCenter);

                        // Example: with its feet at a block's bottom and centered in it, the feet
                        // block and the one below have centers 0.5 away and qualify, while side
                        // neighbours at sqrt(1² + 0.5²) ≈ 1.12 miss the 1.1 limit.
                        if (distanceSq <= WATER_SOLIDIFICATION_DISTANCE_SQ) {
                            BlockState targetState = this.level().getBlockState(targetPos);
                            if (targetState.is(Blocks.WATER)) {
                                // setBlockAndUpdate also notifies neighbouring blocks, and the
                                // level event is played at the converted spot.
                                this.level().setBlockAndUpdate(targetPos, Blocks.COBBLESTONE.defaultBlockState());
                                this.level().levelEvent(1501, targetPos, 0);
                            }
                        }
                    }
                }
            }
        }

        super.tick();

        if (!this.level().isClientSide()) {
            // Dead or fully healed slimes reset the countdown as well.
            if (this.isAlive() && this.getHealth() < this.getMaxHealth()) {
                boolean shouldRegenerateInLava = false;

                if (this.isInLava()) {
                    shouldRegenerateInLava = true;
                }
                // Leaving lava resets the countdown, so re-entering heals on the first tick; e.g.
                // going from 50 to 58 health takes 8 heals, the last landing 287 ticks after the
                // first.
                if (shouldRegenerateInLava) {
                    if (regenerationCooldown > 0) {
                        regenerationCooldown--;
                    } else {
                        this.heal(REGENERATION_AMOUNT);
                        regenerationCooldown = REGENERATION_INTERVAL;
                    }
                } else {
                    regenerationCooldown = 0;
                }
            } else {
                regenerationCooldown = 0;
            }
        }

        // About one tick in ten, a single falling-lava particle is sent at a random point in the
        // bounding box: x and z within half the width of the center, y between feet and top.
        if (!this.level().isClientSide() && this.random.nextFloat() < 0.1f) {
            double particleX = this.getX() + (this.random.nextDouble() - 0.5) * this.getBbWidth();
            double particleY = this.getY() + this.random.nextDouble() * this.getBbHeight();
            double particleZ = this.getZ() + (this.random.nextDouble() - 0.5) * this.getBbWidth();
            // sendParticles exists only on ServerLevel, hence the check and cast.
            if (this.level() instanceof ServerLevel) {
                ((ServerLevel)this.level()).sendParticles(ParticleTypes.FALLING_LAVA, particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    @Override
    public void travel(Vec3 travelInput) {
        super.travel(travelInput);
    }

    /**
     * Currents in water or lava do not push the slime.
     */
    @Override
    public boolean isPushedByFluid() { return false; }

    /**
     * Lava is added to whatever the parent already allows, so the slime can walk on its surface.
     */
    @Override
    public boolean canStandOnFluid(FluidState fluidState) {
        return fluidState.is(FluidTags.LAVA) || super.canStandOnFluid(fluidState);
    }

    /**
     * Together with the two overrides below, the slime never burns: ignition requests are dropped
     * and any fire ticks set become 0.
     */
    @Override
    public boolean fireImmune() { return true; }

    @Override
    public void igniteForTicks(int ticks) {}

    @Override
    public void setRemainingFireTicks(int ticks) { super.setRemainingFireTicks(0); }

    /**
     * Fire, burning and lava damage are always refused; other types go to the parent check.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        if (source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    /**
     * Example: a base speed of 0.15 becomes 0.27 while in lava or with lava directly under the
     * feet block.
     */
    @Override
    public float getSpeed() {
        float baseSpeed = super.getSpeed();
        if (this.isInLava() || this.isStandingOnLava()) {
            return baseSpeed * 1.8f;
        }
        return baseSpeed;
    }

    /**
     * Looks for lava fluid in the block under the one that holds the slime's feet.
     */
    private boolean isStandingOnLava() {
        return this.level().getFluidState(this.blockPosition().below()).is(FluidTags.LAVA);
    }

    /**
     * Idle goal: with no target and its cooldown run out, the slime picks a reachable spot on lava
     * or solid ground within 8 blocks and heads there, then waits 60 to 119 polls before searching
     * again.
     */
    private static class PyroSlimeLavaWanderGoal extends Goal {
        private final PyroSlimeEntity slime;
        private final double speedModifier;
        private double wantedX;
        private double wantedY;
        private double wantedZ;
        /**
         * Counted down once per canUse call, not once per tick of movement.
         */
        private int cooldownTicks = 0;
        private static final int WANDER_COOLDOWN = 60;

        public PyroSlimeLavaWanderGoal(PyroSlimeEntity slime, double speedModifier) {
            this.slime = slime;
            this.speedModifier = speedModifier;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (slime.getTarget() != null) {
                return false;
            }

            if (cooldownTicks > 0) {
                cooldownTicks--;
                return false;
            }

            // wantedY is filled in inside isValidWanderPosition, so only X and Z come from the
            // random draw.
            Vec3 wanderPos = findWanderPosition();
            if (wanderPos != null) {
                wantedX = wanderPos.x;
                wantedY = wanderPos.y;
                wantedZ = wanderPos.z;
                return true;
            }

            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the path finishes or fails, or as soon as a target appears.
            return !slime.getNavigation().isDone() && slime.getTarget() == null;
        }

        @Override
        public void start() {
            // The same 1.8 lava factor as getSpeed, applied to the navigation speed chosen when
            // the trip starts.
            double actualSpeedModifier = speedModifier;
            if (slime.isInLava() || slime.isStandingOnLava()) {
                actualSpeedModifier = speedModifier * 1.8;
            }
            slime.getNavigation().moveTo(wantedX, wantedY, wantedZ, actualSpeedModifier);
        }

        @Override
        public void stop() {
            // Example: nextInt(60) returning 25 gives 85 calls of canUse before the next search.
            cooldownTicks = WANDER_COOLDOWN + slime.getRandom().nextInt(WANDER_COOLDOWN);
            slime.getNavigation().stop();
        }

        private Vec3 findWanderPosition() {
            // Up to 10 random tries; returns null if none finds a valid, reachable spot.
            for (int attempts = 0; attempts < 10; attempts++) {
                double range = 8.0;
                // Offsets span ±range: a nextDouble of 0.75 gives (0.75 - 0.5) × 16 = +4 blocks.
                double randomX = slime.getX() + (slime.getRandom().nextDouble() - 0.5) * range * 2;
                double randomZ = slime.getZ() + (slime.getRandom().nextDouble() - 0.5) * range * 2;

                BlockPos targetPos = BlockPos.containing(randomX, slime.getY(), randomZ);

                if (isValidWanderPosition(targetPos)) {
                    // wantedY here is the value isValidWanderPosition has just written for this
                    // try.
                    return new Vec3(randomX, wantedY, randomZ);
                }
            }
            return null;
        }

        /**
         * Scans five heights from 2 below to 2 above, lowest first, and accepts the first lava
         * block with air or lava above, or solid block with air above, that the navigator can
         * reach; as a side effect it stores that block's top in wantedY.
         */
        private boolean isValidWanderPosition(BlockPos pos) {
            Level level = slime.level();

            for (int yOffset = -2; yOffset <= 2; yOffset++) {
                BlockPos checkPos = pos.offset(0, yOffset, 0);
                BlockState blockState = level.getBlockState(checkPos);
                BlockState aboveState = level.getBlockState(checkPos.above());

                if ((blockState.is(Blocks.LAVA) && (aboveState.isAir() || aboveState.is(Blocks.LAVA))) ||
                        (blockState.isSolid() && aboveState.isAir())) {

                    // An accuracy of 0 asks for a path that reaches that exact block.
                    if (slime.getNavigation().createPath(checkPos.getX() + 0.5, checkPos.getY() + 1.0,
                            checkPos.getZ() + 0.5, 0) != null) {
                        wantedY = checkPos.getY() + 1.0; // The height the path was checked to
                        return true;
                    }
                }
            }
            return false;
        }
    }
}

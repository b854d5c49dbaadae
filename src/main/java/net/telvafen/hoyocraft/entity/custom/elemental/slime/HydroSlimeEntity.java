/*
 * Defines a water slime mob with GeckoLib animations whose attack and jump flags are set on the
 * server and broadcast to clients through ModNetworking. Combat runs through SlimeAttackGoal,
 * which draws on the single grounded bump action built here. Each server tick turns nearby lava
 * into obsidian, heals the slime slowly while it is in water or rain, and emits rain particles
 * around it. HydroSlimeMoveControl holds the slime at the water surface. A private wander goal
 * picks targets on either ground or water surfaces. The animation predicates read the synced flags
 * to choose between idle, walk, attack, hop and aggro animations.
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

/**
 * The four plain flags below form the state the server broadcasts: setJumpingAttack and
 * setAttackingGeckoLib each send all of them in one message, so a flag changed alone, such as the
 * taunt index or circling flag, travels with the next such message.
 */
public class HydroSlimeEntity extends ElementalEntity implements GeoEntity, ISlimeAttackState, ITauntableGenshinEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
private boolean isJumpingAttack = false;
    private int currentTauntIndex = 0;
    private boolean attackingGeckoLib = false;
    private boolean leftCircling = false;

    /**
     * Define se a slime está envolvida em uma ação de ataque principal.
     *
     * @return true se estiver atacando
     */
    @Override
    public boolean isAttackingGeckoLib() {
        return this.attackingGeckoLib;
    }

    /**
     * In tick, lava whose block center lies within 1.1 blocks of the slime's position becomes
     * obsidian; the squared form lets tick compare directly against distanceToSqr.
     */
    private static final double LAVA_SOLIDIFICATION_DISTANCE = 1.1;
    private static final double LAVA_SOLIDIFICATION_DISTANCE_SQ = LAVA_SOLIDIFICATION_DISTANCE * LAVA_SOLIDIFICATION_DISTANCE;
    /**
     * Passed to HydroSlimeMoveControl as the height above the water column's top at which the
     * slime floats; 0 keeps it level with the water's top face.
     */
    private static final double SLIME_WATER_SURFACE_OFFSET = 0.0;

    // Variáveis para regeneração
    private int regenerationCooldown = 0;
    private static final int REGENERATION_INTERVAL = 40; // 2 segundos
    private static final float REGENERATION_AMOUNT = 1.0f; // Cura 1 ponto de vida por vez

    /**
     * Set only in registerControllers; the two setters null-check it because it stays null until
     * that method has run.
     */
    private AnimationController<HydroSlimeEntity> actionAnimationController;

    public HydroSlimeEntity(EntityType<? extends HydroSlimeEntity> entityType, Level level) {
        super(entityType, level);

        // A zero malus lets routes cross water, its edges and lava instead of detouring around
        // them; tick hardens lava near the slime as it passes.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0f);
        this.setPathfindingMalus(PathType.LAVA, 0.0f);
        this.moveControl = new HydroSlimeMoveControl(this, SLIME_WATER_SURFACE_OFFSET);

        ensureSpecificGoalsRegistered();
    }

    /**
     * Refuses to start the bump while the slime is airborne: it needs ground contact or water, and
     * the base class checks must pass first.
     */
    private static class GroundedBumpAction extends CombatAction {
        public GroundedBumpAction(CombatActionParameters params) {
            super(params);
        }

        @Override
        public boolean canPerform(GenshinEntity entity) {
            if (!super.canPerform(entity)) return false;

            boolean isOnSolidGround = entity.onGround();
            boolean isInWater = entity.isInWater();

            // If neither on solid ground nor in water, block the action.
            if (!isOnSolidGround && !isInWater) {
                return false;
            }

            // If in water or on solid ground, allow the bump.
            return true;
        }
    }

    private static CombatAction.CombatActionParameters createHydroSlimeBumpParams() {
        String actionNameForLogging = "HydroSlimeBump";
        String animationName = "hydro_slime.animation.bump";
        // The whole action lasts 20 ticks; the walk segment below runs from tick 2 for 10 ticks.
        int totalActionDurationTicks = 20;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        // Direct navigation with effective speed control:
        // speedMultiplier = desired_effective_speed / base_entity_speed
        // speedMultiplier = 0.1f / 0.15f = 0.666...f

        int walkMovementStartTime = 2;
        float desiredEffectiveSpeed = 0.1f;

        // Must match the MOVEMENT_SPEED attribute in createAttributes; if that attribute changes,
        // this value must change with it or the walk no longer comes out at 0.1.
        float entityBaseSpeed = 0.15f;

        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;

        int walkMovementDurationTicks = 10;
        movements.add(new CombatAction.MovementSegmentConfig(
            walkMovementStartTime,
            walkMovementDurationTicks,
            CombatAction.MovementType.NAVIGATE_TO_TARGET,
            speedMultiplierForWalk,
            true,
            0.0f,
        0.0f ,
        null));

    List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
    // Arguments are positional, so their order must follow DamageEventConfig's constructor; the
    // splash particle and sound here are the only effects the action emits, since both timed lists
    // stay empty.
    damageEvents.add(new CombatAction.DamageEventConfig(
        10,
        5f,
        1.6f,
        new Vec3(0.0, 1.0, 2.4),
    0.3f, 0.1f,
        ParticleTypes.SPLASH, 15, 0.5f, 0.05f,
        SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 0.8f, 1.1f
    ));

    List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
    List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();

    boolean continuouslyFaceTarget = true;

        // The constructor takes the particle list before the sound list, the reverse of their
        // declaration order above; a filled list must go into its matching slot.
        return new CombatAction.CombatActionParameters(
        actionNameForLogging,
        animationName,
        totalActionDurationTicks,
        movements,
        damageEvents,
        timedParticles,
        timedSounds,
        continuouslyFaceTarget
    );
}

    /**
     * Each call builds a new GroundedBumpAction with newly built parameters, so separate uses
     * share no action state.
     */
    public static IGenshinAction createHydroSlimeBumpAction() {
        return new GroundedBumpAction(createHydroSlimeBumpParams());
    }

    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        // A new list on every call; the supplier defers construction so each request gets its own
        // action instance.
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();
        actions.add(HydroSlimeEntity::createHydroSlimeBumpAction);
        return actions;
    }

    /**
     * Step height 2.0 lets the slime walk up two-block rises; the 0.15 speed is repeated as
     * entityBaseSpeed in the bump parameters.
     */
    public static AttributeSupplier.Builder createAttributes(){
    return Monster.createMobAttributes()
        .add(Attributes.MAX_HEALTH, 58.0)
        .add(Attributes.MOVEMENT_SPEED, 0.15)
        .add(Attributes.FOLLOW_RANGE, 16f)
        .add(Attributes.ATTACK_DAMAGE, 5.0D)
        .add(Attributes.STEP_HEIGHT, 2.0D);
}

    private PlayState instantStatePredicate(AnimationState<HydroSlimeEntity> event) {
        HydroSlimeEntity entity = event.getAnimatable();
        AnimationController<HydroSlimeEntity> controller = event.getController();

        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("hydro_slime.animation.aggro");

        // The aggro animation plays while the synced aggro indicator is shown.
        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            // The pending reaction flag is cleared once the animation is applied, while the
            // animation itself keeps playing as long as the indicator stays on.
            entity.setNeedsAggroReaction(false);
            return PlayState.CONTINUE;
        } else {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.STOP;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // Base loops idle or walk, action plays attacks and the hop, and instant state plays
        // aggro; base and action blend over 5 ticks, instant state switches without blending.
        AnimationController<HydroSlimeEntity> baseController = new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);

        // Keep the action controller in a field so it can be reset later
        this.actionAnimationController = new AnimationController<>(this, "action_controller", 5, this::actionPredicate);
        controllerRegistrar.add(this.actionAnimationController);

        AnimationController<HydroSlimeEntity> instantStateController = new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);
    }

    private PlayState basePredicate(AnimationState<HydroSlimeEntity> event) {
    HydroSlimeEntity entity = event.getAnimatable();
    AnimationController<HydroSlimeEntity> controller = event.getController();

    // If an action animation is playing OR if jumping attack is active, the base controller should chill.
    if (entity.isAttackingGeckoLib() || entity.isJumpingAttack()) {
        if (controller.getCurrentAnimation() != null) {
            controller.setAnimation(null);
        }
        return PlayState.CONTINUE;
    }

    RawAnimation idleAnim = RawAnimation.begin().thenLoop("hydro_slime.animation.idle");
    RawAnimation walkAnim = RawAnimation.begin().thenLoop("hydro_slime.animation.walk");

    if (event.isMoving()) {
        controller.setAnimation(walkAnim);
    } else {
        controller.setAnimation(idleAnim);
    }
    return PlayState.CONTINUE;
    }

    /**
     * Priority: an attack animation named by the shared action-name state comes first, then the
     * hop during a jumping attack, otherwise the controller stops. With the attacking flag set but
     * no name, control falls through to the hop check.
     */
    private PlayState actionPredicate(AnimationState<HydroSlimeEntity> event) {
    HydroSlimeEntity entity = event.getAnimatable();
    AnimationController<HydroSlimeEntity> controller = event.getController();
    String currentGlobalActionAnimName = entity.getCurrentActionAnimationName();

    if (controller.getCurrentAnimation() != null) {
    }

    if (entity.isAttackingGeckoLib() && currentGlobalActionAnimName != null && !currentGlobalActionAnimName.isEmpty()) {
    controller.setAnimation(RawAnimation.begin().thenPlay(currentGlobalActionAnimName));
    return PlayState.CONTINUE;
    }

    // The hop plays once, so during a jumping attack it is set again whenever the controller is
    // empty, holds another animation, or has stopped after a finished hop.
    if (entity.isJumpingAttack()) {
        // Restart the hop animation if it is not playing or has stopped
        if (controller.getCurrentAnimation() == null ||
            !controller.getCurrentAnimation().animation().name().equals("hydro_slime.animation.hop") ||
            controller.getAnimationState() == AnimationController.State.STOPPED) {
            controller.setAnimation(RawAnimation.begin().thenPlay("hydro_slime.animation.hop"));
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
        return this.cache;
    }

    /**
     * Aggro reaction at priority 0 outranks the attack goal at 1, and wandering at 5 is lowest;
     * targeting retaliates against attackers before seeking the nearest player, and the true
     * argument requires line of sight.
     */
    @Override
    protected void registerSpecificGoals() {
        super.registerGoals();

        this.goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));

        this.goalSelector.addGoal(1, createAttackGoal());
        this.goalSelector.addGoal(5, new HydroSlimeWaterWanderGoal(this, 1.0D));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected Goal createAttackGoal() {
        return new SlimeAttackGoal<>(this);
    }

    @Override
    public double getNavigationSpeedMultiplier() {
        return 1.0;
    }

    @Override
    public void setJumpingAttack(boolean jumping) {
        // Only the client returns early on an unchanged value; on the server every call continues
        // and rebroadcasts the state, even when nothing changed.
        boolean previousState = this.isJumpingAttack;
        if (previousState == jumping && this.level().isClientSide()) {
            return;
        }
        this.isJumpingAttack = jumping;

        // Starting a jump resets the action controller so the hop plays from its beginning even if
        // one was just running.
        if (jumping) {
            if (this.actionAnimationController != null) {
                if (this.actionAnimationController.getAnimationState() != null) {
                     System.out.println("[HydroSlimeEntity CLIENT " + this.getId() + "] State of actionAnimationController before reset: " + this.actionAnimationController.getAnimationState().toString());
                } else {
                    System.out.println("[HydroSlimeEntity CLIENT " + this.getId() + "] actionAnimationController state is NULL before reset attempt.");
                }
                this.actionAnimationController.forceAnimationReset();
            }
        }

        if (this.level().isClientSide()) {
            System.out.println("[HydroSlimeEntity CLIENT] setJumpingAttack(" + jumping + "). Old: " + previousState + ", New: " + this.isJumpingAttack + ", EntityID: " + this.getId());
        } else {
            System.out.println("[HydroSlimeEntity SERVER] setJumpingAttack(" + jumping + "). Old: " + previousState + ", New: " + this.isJumpingAttack + ", EntityID: " + this.getId());
            ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack);
        }
    }

    @Override
    public boolean isJumpingAttack() {
        return this.isJumpingAttack;
    }

/*
Methods for ITauntableGenshinEntity
 */

    @Override
    public void setTauntState(int index) {
        // Apenas armazena o índice do estado de provocação.
        this.currentTauntIndex = index;
    }

    @Override
    public int getTauntState() {
        // Retorna o índice do estado de provocação atual.
        return this.currentTauntIndex;
    }

    /**
     * Only index 1 is offered; 0, the field's starting value, is not in the list.
     */
    @Override
    public int[] getAvailableTauntStates() {
        // Define as provocações disponíveis para a HydroSlime: apenas o índice 1.
        return new int[] { 1 };
    }

    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        // This guard applies on both sides, so unlike setJumpingAttack, repeated server calls with
        // the same value send nothing.
        if (this.attackingGeckoLib != attacking) { // Only update if state actually changes
            this.attackingGeckoLib = attacking;

            // Only the client resets the controller when an attack begins, so an attack with the
            // same animation name as the last one replays from its start.
            if (attacking && this.level().isClientSide()) {
                 if (this.actionAnimationController != null) {
                    System.out.println("[HydroSlimeEntity CLIENT " + this.getId() + "] Forcing animation reset on this.actionAnimationController due to setAttackingGeckoLib(true)");
                    this.actionAnimationController.forceAnimationReset();
                } else {
                    System.out.println("[HydroSlimeEntity CLIENT " + this.getId() + "] this.actionAnimationController is null, cannot reset for attacking=true.");
                }
            }

            if (!this.level().isClientSide()) { // If this method is called on the server
                System.out.println("[HydroSlimeEntity SERVER " + this.getId() + "] Syncing attackingGeckoLib state: " + this.attackingGeckoLib);
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack());
            }
        }
    }

    @Override
    public void setLeftCircling(boolean leftCircling) {
        // Only stored; it reaches clients inside the next sync sent by either setter above.
        this.leftCircling = leftCircling;
    }

    @Override
    public void tick() {
        if (!this.level().isClientSide()) {
            // Lava solidification logic
            Vec3 entityPos = this.position();
            BlockPos originBlock = this.blockPosition();
            // ceil(1.1) + 1 = 3, so a 7×7 area on the slime's level and the level below (98
            // positions) is scanned, and the distance test keeps only centers within 1.1. For a
            // slime centered in a block with its feet on the floor, the block below is 0.5 away
            // and converts, while a side neighbour is at squared distance 1 + 0.25 = 1.25 > 1.21
            // and does not.
            int maxOffset = (int) Math.ceil(LAVA_SOLIDIFICATION_DISTANCE) + 1;
            for (int x = -maxOffset; x <= maxOffset; x++) {
                for (int y = -1; y <= 0; y++) {
                    for (int z = -maxOffset; z <= maxOffset; z++) {
                        BlockPos targetPos = originBlock.offset(x, y, z);
                        Vec3 targetBlockCenter = Vec3.atCenterOf(targetPos);
                        double distanceSq = entityPos.distanceToSqr(targetBlockCenter);
                        if (distanceSq <= LAVA_SOLIDIFICATION_DISTANCE_SQ) {
                            BlockState targetState = this.level().getBlockState(targetPos);
                            // Any lava state matches, source or flowing; setBlockAndUpdate
                            // notifies neighbours and clients of the change.
                            if (targetState.is(Blocks.LAVA)) {
                                this.level().setBlockAndUpdate(targetPos, Blocks.OBSIDIAN.defaultBlockState());
                                this.level().levelEvent(1501, targetPos, 0);
                            }
                        }
                    }
                }
            }
        }

        // Runs between the lava pass and regeneration, so the water and rain checks see the state
        // left by the parent tick.
        super.tick(); // chama o tick da classe pai

        // implementar regeneração de vida passiva quando na chuva ou submersa em água
        if (!this.level().isClientSide()) {
            // Healing counts down only while the slime is alive and hurt; full health or death
            // resets the cooldown to 0, so the next heal in water or rain comes on the first
            // qualifying tick.
            if (this.isAlive() && this.getHealth() < this.getMaxHealth()) {
                boolean shouldRegenerate = false;

                // Verificar se está submersa em água
                if (this.isInWater()) {
                    shouldRegenerate = true;
                }
                else if (this.level().isRainingAt(this.blockPosition())) {
                    shouldRegenerate = true;
                }

                // At cooldown 0 the heal is immediate, and 40 ticks of countdown follow, so heals
                // land every 41 ticks. When the slime is hurt but neither wet nor in rain, the
                // counter is left untouched and resumes later.
                if (shouldRegenerate) {
                    if (regenerationCooldown > 0) {
                        regenerationCooldown--;
                    } else {
                        this.heal(REGENERATION_AMOUNT);
                        regenerationCooldown = REGENERATION_INTERVAL;
                    }
                }
            } else {
                // Resetar o cooldown quando a vida está cheia ou a entidade não está viva
                regenerationCooldown = 0;
            }
        }

        // Partículas de chuva aleatórias em volta da slime
        if (!this.level().isClientSide() && this.random.nextFloat() < 0.1f) {
            // A 10% chance per server tick of one rain particle at a random point inside the
            // bounding box: X and Z within half the width of the center, Y from the feet to the
            // top; the zero spread and speed keep it at that point.
            double particleX = this.getX() + (this.random.nextDouble() - 0.5) * this.getBbWidth();
            double particleY = this.getY() + this.random.nextDouble() * this.getBbHeight();
            double particleZ = this.getZ() + (this.random.nextDouble() - 0.5) * this.getBbWidth();

            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.RAIN, particleX, particleY, particleZ, 1, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void travel(Vec3 pTravelInput) {
        // Chama o comportamento padrão de movimentação, incluindo lógica de água
        super.travel(pTravelInput);
    }

    @Override
    public boolean isPushedByFluid() {
        // Esta entidade, sendo um slime d'água, não deve ser empurrada pela água.
        return false;
    }

    @Override
    public boolean canStandOnFluid(FluidState pFluidState) {
        // Permite que a slime fique na superfície da água
        return pFluidState.is(FluidTags.WATER) || super.canStandOnFluid(pFluidState);
    }

    @Override
    public float getSpeed() {
        // Multiplica a velocidade quando na água
        float baseSpeed = super.getSpeed();
        // A base of 0.15 becomes 0.27 in or on water; the wander goal applies its own 1.8 boost
        // separately, to its navigation modifier.
        if (this.isInWater() || this.isStandingOnWater()) {
            return baseSpeed * 1.8f;
        }
        return baseSpeed;
    }

    /**
     * Checks only the fluid in the block below the slime's block position, so resting on a water
     * surface counts even when isInWater is false.
     */
    private boolean isStandingOnWater() {
        BlockPos belowPos = this.blockPosition().below();
        return this.level().getFluidState(belowPos).is(FluidTags.WATER);
    }

    /**
     * Torna a slime imune ao dano de afogamento.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource pSource) {
        if (pSource.is(DamageTypes.DROWN)) {
            return true;
        }
        return super.isInvulnerableTo(pSource);
    }

    /**
     * Idle wandering that accepts water surfaces as well as ground; it yields whenever the slime
     * has a target and waits a random cooldown between walks.
     */
    private static class HydroSlimeWaterWanderGoal extends Goal {
        private final HydroSlimeEntity slime;
        private final double speedModifier;
        private double wantedX;
        private double wantedY;
        private double wantedZ;
        private int cooldownTicks = 0;
        private static final int WANDER_COOLDOWN = 60; // 3 seconds between wander attempts

        public HydroSlimeWaterWanderGoal(HydroSlimeEntity slime, double speedModifier) {
            this.slime = slime;
            this.speedModifier = speedModifier;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (slime.getTarget() != null) return false; // Don't wander if has target
            // The cooldown counts down only through canUse calls made while there is no target,
            // because the target check returns first.
            if (cooldownTicks > 0) {
                cooldownTicks--;
                return false;
            }

            // findWanderPosition sets wantedY as a side effect, so the Y stored here comes from
            // the last successful validation.
            Vec3 wanderPos = findWanderPosition();
            if (wanderPos != null) {
                this.wantedX = wanderPos.x;
                this.wantedY = wanderPos.y;
                this.wantedZ = wanderPos.z;
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            return !slime.getNavigation().isDone() && slime.getTarget() == null;
        }

        @Override
        public void start() {
            double actualSpeedModifier = speedModifier;
            // The boost is chosen once at start; entering or leaving water mid-walk does not
            // change the requested speed.
            if (slime.isInWater() || slime.isStandingOnWater()) {
                actualSpeedModifier *= 1.8; // Boost speed when in/on water
            }
            slime.getNavigation().moveTo(wantedX, wantedY, wantedZ, actualSpeedModifier);
        }

        /**
         * 60 + nextInt(60) gives 60 to 119 calls of canUse before another spot is picked.
         */
        @Override
        public void stop() {
            // Set cooldown when stopping
            cooldownTicks = WANDER_COOLDOWN + slime.getRandom().nextInt(60); // Add some randomness
            slime.getNavigation().stop();
        }

        private Vec3 findWanderPosition() {
            for (int attempts = 0; attempts < 10; attempts++) {
                double range = 8.0;
                // nextDouble in [0,1), shifted by 0.5 and scaled by 16, gives an offset in [-8,
                // 8); for example, 0.75 at X 100 yields 104.
                double randomX = slime.getX() + (slime.getRandom().nextDouble() - 0.5) * range * 2;
                double randomZ = slime.getZ() + (slime.getRandom().nextDouble() - 0.5) * range * 2;

                BlockPos targetPos = BlockPos.containing(randomX, slime.getY(), randomZ);

                // Check if position is valid (water surface or solid ground)
                if (isValidWanderPosition(targetPos)) {
                    // The Y returned is one above the level where the check succeeded.
                    return new Vec3(randomX, wantedY, randomZ);
                }
            }
            // After 10 failed samples no walk starts and no cooldown is set, so the next canUse
            // samples again.
            return null;
        }

        /**
         * Scans from two blocks below to two above, bottom first, and accepts the first level with
         * a path to the spot above it, so lower valid levels win. A water block with water above
         * also passes, so a submerged block in a column can be chosen.
         */
        private boolean isValidWanderPosition(BlockPos pos) {
            Level level = slime.level();

            // Check for water at surface level or solid ground
            for (int yOffset = -2; yOffset <= 2; yOffset++) {
                BlockPos checkPos = pos.offset(0, yOffset, 0);
                BlockState blockState = level.getBlockState(checkPos);
                BlockState aboveState = level.getBlockState(checkPos.above());

                // Valid if water surface (water block with air/water above) or solid ground with air above
                boolean isWaterSurface = blockState.is(Blocks.WATER) &&
                                       (aboveState.isAir() || aboveState.is(Blocks.WATER));
                // Solid with air above marks standable ground; any non-air block above, such as a
                // plant, rejects the spot.
                boolean isSolidGround = blockState.isSolid() && aboveState.isAir();

                if (isWaterSurface || isSolidGround) {
                    // Check if pathfinding is possible
                    if (slime.getNavigation().createPath(checkPos.getX() + 0.5, checkPos.getY() + 1.0, checkPos.getZ() + 0.5, 0) != null) {
                        // findWanderPosition reads this field back; returning true without setting
                        // it would reuse the previous walk's height.
                        wantedY = checkPos.getY() + 1.0; // The height the path was checked to
                        return true;
                    }
                }
            }
            return false;
        }
    }
}

/*
 * Defines an electro-themed slime mob that carries a charged/uncharged state and is animated by
 * GeckoLib. The server keeps the charge in a local field and mirrors it into synced entity data so
 * clients can read it. The slime has two combat actions. The shock needs a charge and spends it
 * once it deals damage. After 500 ticks, or when lightning strikes it, the server recharges it and
 * broadcasts entity event 77. Clients answer that event by playing a one-shot recharge animation,
 * and the base and action animation controllers give way to it. Attack flags set by the attack
 * goal reach clients through ModNetworking and choose what the action controller plays. During
 * thunderstorms the slime can call lightning onto itself, and it takes no lightning or in-fire
 * damage.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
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

public class ElectroSlimeEntity extends ElementalEntity implements GeoEntity, ISlimeAttackState, ITauntableGenshinEntity {
    /**
     * One GeckoLib animation cache per entity instance, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * True while the slime attack goal runs a jumping attack; actionPredicate plays the hop
     * animation while it is set, and basePredicate clears idle/walk.
     */
    private boolean isJumpingAttack = false;
    private int currentTauntIndex = 0;
    /**
     * True while a combat action animation should play; setAttackingGeckoLib syncs changes of it
     * to clients, where actionPredicate reads it.
     */
    private boolean attackingGeckoLib = false;
    private boolean leftCircling = false;

    @Override
    public boolean isAttackingGeckoLib() {
        return attackingGeckoLib;
    }

    /**
     * Ticks left before lightning can be called again; counts down on the server every tick, and a
     * summoned bolt sets it to the max.
     */
    private int lightningAttractionCooldown = 0;
    /**
     * 800 ticks, which is 40 seconds at 20 ticks per second.
     */
    private static final int LIGHTNING_ATTRACTION_COOLDOWN_MAX = 800;
    /**
     * At 0.005 per eligible tick, a strike is expected after about 200 ticks (10 seconds) of
     * thunder with open sky once the cooldown has run out.
     */
    private static final float LIGHTNING_ATTRACTION_CHANCE_PER_TICK = 0.005f;

    /**
     * Synced copy of the charge, so that client-side checks such as isCharged and
     * ElectroShockAction.canPerform see the server's value.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_CHARGED =
            SynchedEntityData.defineId(ElectroSlimeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The server's copy of the charge; starts true, matching the synced default set in
     * defineSynchedData.
     */
    private boolean localIsCharged = true; // For server-side logic
    /**
     * Custom entity event id sent through broadcastEntityEvent when the slime goes from uncharged
     * to charged; handleEntityEvent handles it and passes every other id to super.
     */
    private static final byte EVENT_ID_RECHARGED_ANIM = 77;

    /**
     * Server countdown in ticks until an uncharged slime recharges itself; setCharged(false) arms
     * it and setCharged(true) clears it.
     */
    private int selfRechargeCooldown = 0;
    private static final int SELF_RECHARGE_INTERVAL = 500; // 25 seconds

    // For playing finite animations like recharge
    private AnimationController<ElectroSlimeEntity> eventAnimationController; // For recharge and potentially other one-shot client anims
    /**
     * Client ticks for which the event controller keeps returning CONTINUE; handleEntityEvent sets
     * it to 25 and tick counts it down.
     */
    private int eventAnimationPlayTimeLeft = 0;
    /**
     * Client ticks during which a repeated recharge event is ignored, so two copies arriving close
     * together restart the animation only once.
     */
    private int clientRechargeEventCooldown = 0;

    // Controller for combat actions
    private AnimationController<ElectroSlimeEntity> actionAnimationController;

    /**
     * The superclass is built first, so the goal selectors exist before
     * ensureSpecificGoalsRegistered adds this slime's goals.
     */
    public ElectroSlimeEntity(EntityType<? extends ElectroSlimeEntity> entityType, Level level) {
        super(entityType, level);
        this.ensureSpecificGoalsRegistered();
    }

    /**
     * Bump action that, on top of the base CombatAction checks, is only allowed while the
     * performer stands on the ground.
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
            // Additional condition: entity must be on solid ground
            return entity.onGround();
        }
    }

    // Method to create parameters for the Shock action
    private static CombatAction.CombatActionParameters createElectroSlimeShockParams() {
        // Builds a 15-tick shock: a short walk toward the target, one area damage event around the
        // slime, and spark and thunder effects.
        String actionNameForLogging = "ElectroSlimeShock";
        String animationName = "electro_slime.animation.shock";
        int totalActionDurationTicks = 15;
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int walkMovementStartTime = 2;
        float desiredEffectiveSpeed = 0.1f;
        float entityBaseSpeed = 0.15f;
        // Chosen so that the 0.15 base speed times the multiplier gives the desired 0.1: 0.1 /
        // 0.15 ≈ 0.667.
        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;
        int walkMovementDurationTicks = 5;
        // The walk segment starts at tick 2 and runs 5 ticks, so movement ends by tick 7 of the
        // 15-tick action.
        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime, walkMovementDurationTicks,
                CombatAction.MovementType.NAVIGATE_TO_TARGET, speedMultiplierForWalk,
                true, 0.0f, 0.0f, null
        ));
        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
        // For Shock: AOE centered on entity, larger radius
        damageEvents.add(new CombatAction.DamageEventConfig(
                8, 10.0f, 4.0f, new Vec3(0, 1.0, 0), // Applied to entity, centered around it
                0.1f, 0.2f, ParticleTypes.ELECTRIC_SPARK, 25, 0.5f, 0.2f,
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 0.8f, 1.3f
        ));
        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        timedParticles.add(new CombatAction.TimedParticleEventConfig(
                6, ParticleTypes.ELECTRIC_SPARK, 40, new Vec3(0, 0.7, 0),
                1.5, 0.5, 1.5, 0.05
        ));
        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        timedSounds.add(new CombatAction.TimedSoundEventConfig(
                6, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 0.8f, 1.3f
        ));
        // Keeps the slime turned toward its target for the whole action.
        boolean continuouslyFaceTarget = true;
        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks,
                movements, damageEvents, timedParticles, timedSounds,
                continuouslyFaceTarget
        );
    }

    // Method to create parameters for the Bump action
    private static CombatAction.CombatActionParameters createElectroSlimeBumpParams() {
        // Builds a 20-tick bump: a 10-tick walk from tick 2 toward the target, then a damage event
        // with its offset in front of the slime.
        String actionNameForLogging = "ElectroSlimeBump";
        String animationName = "electro_slime.animation.bump";
        int totalActionDurationTicks = 20;
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int walkMovementStartTime = 2;
        float desiredEffectiveSpeed = 0.10f;
        float entityBaseSpeed = 0.15f;
        // Same derivation as the shock: 0.10 / 0.15 ≈ 0.667 of base speed gives an effective 0.1.
        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;
        int walkMovementDurationTicks = 10;
        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime, walkMovementDurationTicks,
                CombatAction.MovementType.NAVIGATE_TO_TARGET, speedMultiplierForWalk,
                true, 0.0f, 0.0f, null
        ));
        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
        // For Bump: AOE forward from entity
        damageEvents.add(new CombatAction.DamageEventConfig(
                10, 5.0f, 1.6f, new Vec3(0, 1.0, 2.4), // Applied to entity, centered in front
                0.3f, 0.1f, ParticleTypes.ELECTRIC_SPARK, 25, 0.5f, 0.1f,
                SoundEvents.MAGMA_CUBE_HURT, SoundSource.HOSTILE, 0.8f, 1.1f
        ));
        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        boolean continuouslyFaceTarget = true;
        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks,
                movements, damageEvents,
                continuouslyFaceTarget
        );
    }

    /**
     * Each call wraps fresh parameters in a new GroundedBumpAction, so every use starts without
     * state left over from an earlier run.
     */
    public static IGenshinAction createElectroSlimeBumpAction() {
        return new GroundedBumpAction(createElectroSlimeBumpParams());
    }

    /**
     * Returns suppliers rather than instances, so the caller gets a new action object each time it
     * asks a supplier; the list order is bump, then shock.
     */
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();
        actions.add(ElectroSlimeEntity::createElectroSlimeBumpAction);
        actions.add(ElectroSlimeEntity::createElectroSlimeShockAction);
        return actions;
    }

    /**
     * Shock action that can only start while the performer is an ElectroSlimeEntity that holds a
     * charge, and that spends the charge once it hits.
     */
    private static class ElectroShockAction extends CombatAction {
        public ElectroShockAction(CombatActionParameters params) {
            super(params);
        }

        @Override
        public boolean canPerform(GenshinEntity entity) {
            if (!super.canPerform(entity)) {
                return false;
            }
            // Any other kind of GenshinEntity is refused, because the charge lives only on this
            // class.
            if (entity instanceof ElectroSlimeEntity electroSlime) {
                if (!electroSlime.isCharged()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Discharges only if the base perform recorded at least one damage event in this
         * execution, so a shock that hits nobody keeps its charge.
         */
        @Override
        public void perform(GenshinEntity entity, LivingEntity target) {
            super.perform(entity, target);
            if (!getDealtDamageEventsInThisExecution().isEmpty()) {
                if (entity instanceof ElectroSlimeEntity) {
                    ElectroSlimeEntity electroSlime = (ElectroSlimeEntity) entity;
                    // On the server, discharging arms the 500-tick self-recharge through
                    // setCharged.
                    if (electroSlime.isCharged()) { // Check before discharging
                        electroSlime.setCharged(false); // Uncharge only if shock was charged
                    }
                }
            }
        }
    }

    public static IGenshinAction createElectroSlimeShockAction() {
        return new ElectroShockAction(createElectroSlimeShockParams());
    }

    /**
     * Base attributes: 58 health, 0.15 movement speed (the base speed the action multipliers
     * assume), 16 follow range, 5 attack damage, and a 2-block step height.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 58.00D)
                .add(Attributes.MOVEMENT_SPEED, 0.15D)
                .add(Attributes.FOLLOW_RANGE, 16.00D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.STEP_HEIGHT, 2.0D);
    }

    /**
     * While the aggro indicator is shown, plays the aggro animation and clears the pending
     * aggro-reaction flag; otherwise it empties the controller and stops.
     */
    private PlayState instantStatePredicate(AnimationState<ElectroSlimeEntity> event) {
        ElectroSlimeEntity entity = event.getAnimatable();
        AnimationController<ElectroSlimeEntity> controller = event.getController();

        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("electro_slime.animation.aggro");
        
        // The aggro animation plays while the synced aggro indicator is shown.
        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            entity.setNeedsAggroReaction(false); 
            return PlayState.CONTINUE;
        }
        if (controller.getCurrentAnimation() != null) {
            controller.setAnimation(null);
        }
        return PlayState.STOP;
    }

    /**
     * Registers four controllers. Base handles idle and walk, action handles attacks and hops,
     * instant_state handles aggro, and event handles recharge. Base and action use a 5-tick
     * transition; instant_state and event switch at once.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // Main controller for IDLE/WALK
        AnimationController<ElectroSlimeEntity> baseController = new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);

        // Kept in a field so setJumpingAttack and setAttackingGeckoLib can reset it; it stays null
        // until GeckoLib registers controllers, hence the null checks there.
        actionAnimationController = new AnimationController<>(this, "action_controller", 5, this::actionPredicate);
        controllerRegistrar.add(actionAnimationController);

        // Plays the aggro reaction animation
        AnimationController<ElectroSlimeEntity> instantStateController = new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);

        // Separate controller for one-shot event animations like recharge
        eventAnimationController = new AnimationController<>(this, "event_controller", 0, event -> {
            if (eventAnimationPlayTimeLeft > 0) {
                return PlayState.CONTINUE; 
            }
            return PlayState.STOP; // Stop if timer is done or not active
        });
        controllerRegistrar.add(eventAnimationController);
    }

    /**
     * Picks idle or walk, but gives way first to a running event animation and then to any attack
     * or hop.
     */
    private PlayState basePredicate(AnimationState<ElectroSlimeEntity> event) {
        ElectroSlimeEntity entity = event.getAnimatable();
        AnimationController<ElectroSlimeEntity> controller = event.getController();

        // Any state other than STOPPED means the recharge is still playing, so base clears its own
        // animation to leave the recharge pose alone.
        if (eventAnimationController != null && eventAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            System.out.println("[ElectroSlime CLIENT basePredicate " + this.getId() + "] Yielding to event_controller. EventCtrlState: " + eventAnimationController.getAnimationState() + ", EventCtrlAnim: " + (eventAnimationController.getCurrentAnimation() != null ? eventAnimationController.getCurrentAnimation().animation().name() : "none"));
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null); 
            }
            return PlayState.CONTINUE; 
        }

        // While the action controller plays an attack or hop, base clears its animation so the two
        // do not blend.
        if (entity.isAttackingGeckoLib() || entity.isJumpingAttack()) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }

        RawAnimation idleAnim = RawAnimation.begin().thenLoop("electro_slime.animation.idle");
        RawAnimation walkAnim = RawAnimation.begin().thenLoop("electro_slime.animation.walk");

        if (event.isMoving()) {
            // The animation is set only when the name differs, so a looping walk or idle is not
            // restarted on every frame.
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("electro_slime.animation.walk")) {
                controller.setAnimation(walkAnim);
            }
        } else {
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("electro_slime.animation.idle")) {
                controller.setAnimation(idleAnim);
            }
        }
        return PlayState.CONTINUE;
    }

    /**
     * Priority is event animation, then a named combat action while attacking, then the hop while
     * jump-attacking; with none of these the controller is cleared and stopped.
     */
    private PlayState actionPredicate(AnimationState<ElectroSlimeEntity> event) {
        ElectroSlimeEntity entity = event.getAnimatable();
        AnimationController<ElectroSlimeEntity> controller = event.getController();
        String currentGlobalActionAnimName = entity.getCurrentActionAnimationName();

        // Priority: If eventAnimationController (e.g., recharge) is active, yield from action controller.
        if (eventAnimationController != null && eventAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }

        // The animation name comes from the current global action; an empty or null name falls
        // through, so the hop or stop branches decide.
        if (entity.isAttackingGeckoLib() && currentGlobalActionAnimName != null && !currentGlobalActionAnimName.isEmpty()) {
            controller.setAnimation(RawAnimation.begin().thenPlay(currentGlobalActionAnimName));
            return PlayState.CONTINUE;
        }

        if (entity.isJumpingAttack()) {
            // Resets the hop when a different animation is loaded or the last hop has finished, so
            // each new jump replays it from the start.
            if (controller.getCurrentAnimation() == null || 
                !controller.getCurrentAnimation().animation().name().equals("electro_slime.animation.hop") ||
                controller.getAnimationState() == AnimationController.State.STOPPED) { 
                controller.setAnimation(RawAnimation.begin().thenPlay("electro_slime.animation.hop"));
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

    @Override
    protected void registerSpecificGoals() {
        // Registers the superclass's goals before adding this slime's own.
        super.registerGoals();
        // Priority 0 puts the aggro reaction ahead of attacking (1) and strolling (5).
        goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));

        goalSelector.addGoal(1, createAttackGoal()); // Add attack goal with its specific priority
        goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0D));
        // Target selector goals
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets are whatever hurt the slime first (priority 1), then the nearest player
        // (priority 2).
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected Goal createAttackGoal() {
        return new SlimeAttackGoal<>(this);
    }

    @Override
    public double getNavigationSpeedMultiplier() {
        // A multiplier of 1.0 leaves navigation at the base movement speed.
        return 1.0; 
    }

    // Implementing ISlimeAttackState
    @Override
    public void setJumpingAttack(boolean jumping) {
        boolean previousState = this.isJumpingAttack;
        // On the client an unchanged value returns early, so a repeated sync does not reset the
        // hop animation mid-play; the server always goes on and re-sends.
        if (previousState == jumping && level().isClientSide()) return; 

        this.isJumpingAttack = jumping; 

        if (jumping && actionAnimationController != null) { 
            if (actionAnimationController.getAnimationState() != null) {
            }
            // Resets the action controller when a jump starts, so the hop animation begins again
            // from its first frame.
            actionAnimationController.forceAnimationReset(); 
        }

        // Only the server sends the sync, which carries all attack flags at once with taunting
        // reported as false.
        if (!level().isClientSide()) { 
            ModNetworking.sendEntityStateSync(
                this, 
                this.currentTauntIndex, 
                false, // isCurrentlyTaunting
                this.attackingGeckoLib, 
                this.leftCircling, 
                this.isJumpingAttack
            );
        }
    }

    @Override
    public boolean isJumpingAttack() {
        return this.isJumpingAttack;
    }

    @Override
    public void setTauntState(int index) {
        this.currentTauntIndex = index;
    }

    @Override
    public int getTauntState() {
        return this.currentTauntIndex;
    }

    @Override
    public int[] getAvailableTauntStates() {
        // A single taunt state, index 1.
        return new int[]{1}; // ElectroSlime always uses taunt state 1
    }

    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        // Acts only on a real change, so repeated calls with the same value neither reset
        // animations nor send packets.
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;
            // On the client, the start of an attack resets the action controller so the new action
            // animation starts from frame zero.
            if (attacking && level().isClientSide() && this.actionAnimationController != null) {
                this.actionAnimationController.forceAnimationReset();
            }
            if (!level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, 
                    this.currentTauntIndex, false, // isCurrentlyTaunting
                    this.attackingGeckoLib, this.leftCircling, isJumpingAttack());
            }
        }
    }

    @Override
    public void setLeftCircling(boolean leftCircling) {
        // Stored only; the value reaches clients the next time one of the jump or attack setters
        // sends a sync.
        this.leftCircling = leftCircling;
    }

    @Override
    public void tick() {
        super.tick();

        // Client-side cooldown decrement and animation timer
        if (level().isClientSide) {
            if (clientRechargeEventCooldown > 0) {
                clientRechargeEventCooldown--;
            }
            if (eventAnimationPlayTimeLeft > 0) {
                eventAnimationPlayTimeLeft--;
                if (eventAnimationPlayTimeLeft == 0) {
                    System.out.println("[ElectroSlime CLIENT " + this.getId() + "] eventAnimationPlayTimeLeft reached 0. Controller predicate will now cause STOP.");
                }
            }
        }

        if (!level().isClientSide && this.isAlive()) {
            ServerLevel serverLevel = (ServerLevel) this.level();

            // An uncharged slime counts down selfRechargeCooldown; at zero setCharged(true) clears
            // the countdown and triggers the recharge animation event.
            if (!isCharged()) {
                if (selfRechargeCooldown > 0) {
                    selfRechargeCooldown--;
                }
                if (selfRechargeCooldown <= 0) {
                    setCharged(true); // This will reset the cooldown
                }
            }

            if (lightningAttractionCooldown > 0) {
                lightningAttractionCooldown--;
            }

            // Lightning is called only while the level is thundering, the block above the slime's
            // position can see the sky, and the attraction cooldown has run out.
            if (serverLevel.isThundering() &&
                    serverLevel.canSeeSky(this.blockPosition().above()) &&
                    lightningAttractionCooldown <= 0) {

                if (this.random.nextFloat() < LIGHTNING_ATTRACTION_CHANCE_PER_TICK) {
                    LightningBolt lightningBolt = EntityType.LIGHTNING_BOLT.create(serverLevel);
                    // The cooldown is armed only when a bolt was actually created and added, so a
                    // failed create lets the next eligible tick try again.
                    if (lightningBolt != null) {
                        lightningBolt.moveTo(this.getX(), this.getY(), this.getZ());
                        // A non-visual bolt has real effects; the slime is invulnerable to its
                        // damage and heals and recharges through thunderHit.
                        lightningBolt.setVisualOnly(false);
                        serverLevel.addFreshEntity(lightningBolt);
                        lightningAttractionCooldown = LIGHTNING_ATTRACTION_COOLDOWN_MAX;
                    }
                }
            }
        }

        // On about 10% of server ticks, roughly two per second, one spark is sent to clients at a
        // random point in the bounding box: x and z within half the width of centre, y between
        // feet and top.
        if (!level().isClientSide() && this.random.nextFloat() < 0.1f) {
            double particleX = this.getX() + (this.random.nextDouble() - 0.5D) * this.getBbWidth();
            double particleY = this.getY() + this.random.nextDouble() * this.getBbHeight();
            double particleZ = this.getZ() + (this.random.nextDouble() - 0.5D) * this.getBbWidth();
            if (level() instanceof ServerLevel serverLevelForParticle) {
                serverLevelForParticle.sendParticles(
                        ParticleTypes.ELECTRIC_SPARK,
                        particleX, particleY, particleZ,
                        1, 0.0D, 0.0D, 0.0D, 0.0D
                );
            }
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Lightning and in-fire damage are ignored entirely; every other source goes through the
        // superclass check.
        if (source.is(DamageTypes.LIGHTNING_BOLT) || source.is(DamageTypes.IN_FIRE)) {
            return true; // Return true for invulnerable
        }
        return super.isInvulnerableTo(source);
    }

    /**
     * Lightning heals a quarter of max health, which is 14.5 at the default 58, then recharges the
     * slime.
     */
    public void thunderHit(ServerLevel serverLevel, LightningBolt lightningBolt) {
        float healAmount = this.getMaxHealth() * 0.25f;
        this.heal(healAmount);

        boolean wasChargedBeforeHit = isCharged(); 
        setCharged(true); // This will call selfRechargeCooldown = 0

        // Sparks and sound play only when this strike restored a lost charge; the pitch is 1.0
        // plus up to ±0.2, from two random floats.
        if (!wasChargedBeforeHit) {
            serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    this.getX(), this.getY() + this.getBbHeight() / 2.0D, this.getZ(),
                    30,
                    0.6D, 0.6D, 0.6D, 0.15D
            );
            serverLevel.playSound(null, this.blockPosition(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.HOSTILE, 1.0F, 1.0F + (this.random.nextFloat() - this.random.nextFloat()) * 0.2F);
        }
    }

    @Override
    public void handleEntityEvent(byte eventId) {
        // Handles the recharge event on the client: it plays the recharge animation unless the
        // 2-tick guard from a previous event is still active.
        if (eventId == EVENT_ID_RECHARGED_ANIM) {
            if (level().isClientSide && clientRechargeEventCooldown > 0) {
                System.out.println("[ElectroSlime CLIENT " + this.getId() + "] Received EVENT_ID_RECHARGED_ANIM but clientRechargeEventCooldown is active (" + clientRechargeEventCooldown + "). Skipping.");
                return;
            }

            System.out.println("[ElectroSlime CLIENT " + this.getId() + "] Processing EVENT_ID_RECHARGED_ANIM. eventAnimationController state BEFORE: " + (eventAnimationController != null ? eventAnimationController.getAnimationState() : "NULL"));
            if (level().isClientSide && eventAnimationController != null) {
                clientRechargeEventCooldown = 2; // Set a small cooldown (2 ticks)

                // Clears the controller's previous run so a repeated recharge plays from the start
                // instead of being treated as already finished.
                eventAnimationController.forceAnimationReset();
                System.out.println("[ElectroSlime CLIENT " + this.getId() + "] State AFTER forceAnimationReset(): " + eventAnimationController.getAnimationState());
                System.out.println("[ElectroSlime CLIENT " + this.getId() + "] Attempting to SET recharge animation.");
                eventAnimationController.setAnimation(RawAnimation.begin().thenPlay("electro_slime.animation.recharge"));
                // 25 ticks is how long the event predicate keeps returning CONTINUE, and so how
                // long base and action controllers stay cleared.
                eventAnimationPlayTimeLeft = 25; // Keep this for initial activation by setAnimation, predicate will handle stop
                System.out.println("[ElectroSlime CLIENT " + this.getId() + "] Set eventAnimationPlayTimeLeft to " + eventAnimationPlayTimeLeft);
                System.out.println("[ElectroSlime CLIENT " + this.getId() + "] State IMMEDIATELY AFTER setAnimation: " + eventAnimationController.getAnimationState()
                        + ", Current Anim: " + (eventAnimationController.getCurrentAnimation() != null ? eventAnimationController.getCurrentAnimation().animation().name() : "none_in_queue")
                        + ", CurrentRawAnim: " + (eventAnimationController.getCurrentRawAnimation() != null ? eventAnimationController.getCurrentRawAnimation().getAnimationStages().get(0).animationName() : "null_raw"));
            } else if (eventAnimationController == null && level().isClientSide) {
                System.out.println("[ElectroSlime CLIENT " + this.getId() + "] ERROR: eventAnimationController is NULL for EVENT_ID_RECHARGED_ANIM.");
            }
        } else {
            super.handleEntityEvent(eventId);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to true, so a newly created slime is charged on both sides.
        builder.define(DATA_IS_CHARGED, true); // Initialized isCharged (functional state)
    }

    /**
     * The client reads the synced value, while the server reads its own field; both are updated
     * together in setCharged.
     */
    public boolean isCharged() {
        if (level().isClientSide()) {
            return this.entityData.get(DATA_IS_CHARGED);
        }
        return this.localIsCharged; // Use server-side variable
    }

    /**
     * Does nothing on the client; the server updates both copies of the charge and drives the
     * recharge countdown and the animation event.
     */
    public void setCharged(boolean charged) {
        if (!level().isClientSide()) {
            boolean previouslyCharged = this.localIsCharged;
            this.localIsCharged = charged; // Update server-side variable
            this.entityData.set(DATA_IS_CHARGED, charged); // Sync to client

            // Charging always clears the countdown, but the event is broadcast only on an
            // uncharged-to-charged change, so recharging a charged slime plays no animation.
            if (charged) {
                selfRechargeCooldown = 0;
                if (charged && !previouslyCharged) {
                    System.out.println("[ElectroSlime SERVER " + this.getId() + "] Broadcasting EVENT_ID_RECHARGED_ANIM (" + EVENT_ID_RECHARGED_ANIM + ").");
                    this.level().broadcastEntityEvent(this, EVENT_ID_RECHARGED_ANIM);
                }
            } else if (previouslyCharged) {
                selfRechargeCooldown = SELF_RECHARGE_INTERVAL;
            }
        }
    }

    @Override
    public boolean fireImmune() {
        // Always fire immune, alongside the in-fire exemption in isInvulnerableTo.
        return true;
    }

    // Uncharged slimes deal reduced damage
    @Override
    protected float getModifiedDamage(float baseDamage, CombatAction.DamageEventConfig damageConfig) {
        // Uncharged slimes deal 80% of base damage, so a base of 5 becomes 4; charged slimes deal
        // full damage.
        if (!isCharged()) {
            return baseDamage * 0.8f;
        }
        return baseDamage;
    }
}

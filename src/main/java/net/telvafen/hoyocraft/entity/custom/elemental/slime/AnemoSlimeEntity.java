/*
 * Defines a floating slime mob whose one combat move is a short dash: it rises, hovers, then
 * lunges at its target, with wind damage, particles and sounds on a fixed tick timeline. On the
 * server, tick counts how long it has been off the ground, and travel turns on a synced slow-fall
 * flag after 10 such ticks outside a maneuver; the flag halves downward speed on both sides. Three
 * GeckoLib controllers read the shared flags (attacking, jumping attack, slow falling, aggro
 * indicator) to pick the base, action and aggro animations. The attack and jump setters push those
 * flags to clients through one state sync message.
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
import net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks.AnemoSlimeAttackGoal;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks.ISlimeAttackState;
import net.telvafen.hoyocraft.network.ModNetworking;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AnemoSlimeEntity extends ElementalEntity implements GeoEntity, ISlimeAttackState, ITauntableGenshinEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Changed only through setJumpingAttack. It selects the hop clip and is part of every state
     * sync packet.
     */
    private boolean isJumpingAttack = false;
    /**
     * Sent in every state sync; getAvailableTauntStates only ever offers index 1.
     */
    private int currentTauntIndex = 0;
    /**
     * The server value reaches clients through the sync message in setAttackingGeckoLib. Both the
     * base and action controllers branch on it.
     */
    private boolean attackingGeckoLib = false;
    /**
     * Only stored here and forwarded in the state sync packets.
     */
    private boolean leftCircling = false;

    @Override
    public boolean isAttackingGeckoLib() {
        return attackingGeckoLib;
    }

    /**
     * Server-side count of consecutive ticks off the ground. It resets to 0 on landing, and slow
     * fall cannot start until it reaches 10.
     */
    private int ticksAirborne = 0;
    /**
     * Synced so the client's falling loop and its slow-fall damping in travel follow the server's
     * decision.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_SLOW_FALLING =
            SynchedEntityData.defineId(AnemoSlimeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Held so the setters can force the action clip to restart. It stays null until
     * registerControllers runs, which is why the setters check it first.
     */
    private AnimationController<AnemoSlimeEntity> actionAnimationController;

    public AnemoSlimeEntity(EntityType<? extends AnemoSlimeEntity> entityType, Level level) {
        super(entityType, level);
        ensureSpecificGoalsRegistered();
    }

    /**
     * Dash variant that adds a footing check on top of the base requirements.
     */
    private static class AnemoSlimeShortDashAction extends CombatAction {
        public AnemoSlimeShortDashAction(CombatActionParameters params) {
            super(params);
        }

        @Override
        public boolean canPerform(GenshinEntity entity) {
            if (!super.canPerform(entity)) return false;
            boolean isOnSolidGround = entity.onGround();
            boolean isInWater = entity.isInWater();
            // The dash starts only from the ground or from water, so a slime that is airborne, for
            // example while slow falling, cannot start another dash.
            if (!isOnSolidGround && !isInWater) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the 28-tick dash: the rise starts at tick 2 for 2 ticks, the hover at tick 4 for 10
     * ticks, and the lunge at tick 14 for 2 ticks.
     */
    private static CombatAction.CombatActionParameters createAnemoSlimeShortDashParams() {
        String actionNameForLogging = "AnemoSlimeShortDash";
        String animationName = "anemo_slime.animation.shortdash";
        int totalActionDurationTicks = 28;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int upwardMovementStartTime = 2;
        int upwardMovementDuration = 2;
        float upwardSpeed = 0.2f;
        Vec3 upwardVelocity = new Vec3(0, 2, 0);
        movements.add(CombatAction.MovementSegmentConfig.createContinuousStaticVector(
            upwardMovementStartTime, upwardMovementDuration, upwardSpeed, upwardVelocity, true
        ));

        // Chaining the start times keeps the segments back to back, so changing one duration
        // shifts every later segment. For example, a hover of 12 would move the lunge from tick 14
        // to tick 16.
        int hoverStartTime = upwardMovementStartTime + upwardMovementDuration;
        int hoverDuration = 10;
        float hoverSpeed = 0.0f;
        Vec3 hoverVelocity = Vec3.ZERO;
        movements.add(CombatAction.MovementSegmentConfig.createContinuousStaticVector(
            hoverStartTime, hoverDuration, hoverSpeed, hoverVelocity, true
        ));

        int dashStartTime = hoverStartTime + hoverDuration;
        int dashDuration = 2;
        float dashSpeed = 0.9f;
        movements.add(CombatAction.MovementSegmentConfig.createContinuousBallisticToInitialTarget(dashStartTime, dashDuration, dashSpeed, true));

        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
        damageEvents.add(new CombatAction.DamageEventConfig(20, 4.0f, 2.2f, new Vec3(0, 0, 1), 0.1f, 0.7f, ParticleTypes.GUST, 1, 0.2f, 0.0f, SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 2.0f, 1.0f));
        damageEvents.add(new CombatAction.DamageEventConfig(3, 3.0f, 2.5f, new Vec3(0, 0, 0.5), 0.1f, 0.3f, ParticleTypes.SMALL_GUST, 10, 1f, 0.0f, SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1.5f, 1.0f));

        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        timedParticles.add(new CombatAction.TimedParticleEventConfig(1, ParticleTypes.SMALL_GUST, 10, new Vec3(0, 0, 0), 0.8, 0.3, 0.8, 0.5));
        // The literal 14 equals dashStartTime as computed above but is not derived from it, so it
        // does not move if the segment timings change; the sound at 177 is the same.
        timedParticles.add(new CombatAction.TimedParticleEventConfig(14, ParticleTypes.GUST, 1, new Vec3(0, 0, 0), 0, 0, 0, 0));

        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        timedSounds.add(new CombatAction.TimedSoundEventConfig(1, SoundEvents.PUFFER_FISH_BLOW_UP, SoundSource.HOSTILE, 1.1f, 0.6f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(14, SoundEvents.BREEZE_SHOOT, SoundSource.HOSTILE, 0.8f, 1.3f));

        boolean continuouslyFaceTarget = true;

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
     * Each call builds a new action around newly built parameters, so no action or parameter list
     * is shared between uses.
     */
    public static IGenshinAction createAnemoSlimeShortDashAction() {
        return new AnemoSlimeShortDashAction(createAnemoSlimeShortDashParams());
    }

    /**
     * Returns a new one-element list. Each get on the supplier produces a separate dash action.
     */
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();
        actions.add(AnemoSlimeEntity::createAnemoSlimeShortDashAction);
        return actions;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Adds the slow-fall flag, default false, after the parent's synced entries.
        builder.define(DATA_IS_SLOW_FALLING, false);
    }

    public boolean isSlowFalling() {
        return this.entityData.get(DATA_IS_SLOW_FALLING);
    }

    public void setSlowFalling(boolean slowFalling) {
        this.entityData.set(DATA_IS_SLOW_FALLING, slowFalling);
    }

    /**
     * A step height of 2.0 lets it walk straight up two-block rises. Fall damage is handled
     * separately in isInvulnerableTo.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 58.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.15D)
                .add(Attributes.FOLLOW_RANGE, 16D)
                .add(Attributes.ATTACK_DAMAGE, 5D)
                .add(Attributes.STEP_HEIGHT, 2.0D);
    }

    /**
     * Runs on a controller with zero transition ticks, so the aggro clip starts at once. While the
     * indicator shows, it keeps the aggro clip set and clears the needs-reaction flag every frame;
     * otherwise it drops any clip and stops.
     */
    private PlayState instantStatePredicate(AnimationState<AnemoSlimeEntity> event) {
        AnemoSlimeEntity entity = event.getAnimatable();
        AnimationController<AnemoSlimeEntity> controller = event.getController();

        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("anemo_slime.animation.aggro");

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

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // All three controllers run together with 5 transition ticks for base and action. The base
        // layer clears itself during attacks and hops, which leaves the action controller in
        // charge.
        AnimationController<AnemoSlimeEntity> baseController = new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);

        this.actionAnimationController = new AnimationController<>(this, "action_controller", 5, this::actionPredicate);
        controllerRegistrar.add(this.actionAnimationController);

        AnimationController<AnemoSlimeEntity> instantStateController = new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);
    }

    /**
     * Falling, walk or idle loops play only when no attack or hop is active. A clip is set only
     * when its name differs from the current one, so a running loop is never restarted.
     */
    private PlayState basePredicate(AnimationState<AnemoSlimeEntity> event) {
        AnemoSlimeEntity entity = event.getAnimatable();
        AnimationController<AnemoSlimeEntity> controller = event.getController();

        if (!entity.isAttackingGeckoLib() && !entity.isJumpingAttack()) {
            String fallingAnimName = "anemo_slime.animation.falling";
            // Slow fall takes priority. Once the slime lands or the flag drops, the falling loop
            // is cleared here before walk or idle is chosen below.
            if (entity.isSlowFalling() && !entity.onGround()) {
                if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals(fallingAnimName)) {
                    controller.setAnimation(RawAnimation.begin().thenLoop(fallingAnimName));
                }
                return PlayState.CONTINUE;
            } else if (controller.getCurrentAnimation() != null && controller.getCurrentAnimation().animation().name().equals(fallingAnimName)) {
                controller.setAnimation(null);
            }

            String idleAnimationName = "anemo_slime.animation.idle";
            String walkAnimationName = "anemo_slime.animation.walk";

            RawAnimation idleAnim = RawAnimation.begin().thenLoop(idleAnimationName);
            RawAnimation walkAnim = RawAnimation.begin().thenLoop(walkAnimationName);

            // Walking also needs ground contact, so horizontal drift while airborne without slow
            // fall shows the idle loop.
            if (event.isMoving() && entity.onGround()) {
                if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals(walkAnimationName)) {
                    controller.setAnimation(walkAnim);
                }
            } else {
                if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals(idleAnimationName)) {
                    controller.setAnimation(idleAnim);
                }
            }
            return PlayState.CONTINUE;
        } else {
            // During an attack or hop the base clip is cleared so it does not blend with the
            // action clip.
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }
    }

    /**
     * Priority order: the named action clip while attacking, then the hop clip for a jumping
     * attack, otherwise nothing.
     */
    private PlayState actionPredicate(AnimationState<AnemoSlimeEntity> event) {
        AnemoSlimeEntity entity = event.getAnimatable();
        AnimationController<AnemoSlimeEntity> controller = event.getController();

        String currentGlobalActionAnimName = entity.getCurrentActionAnimationName();

        if (controller.getCurrentAnimation() != null) {
        }

        // The name comes from the entity's current action. A null or empty name skips this branch
        // even while attacking.
        if (entity.isAttackingGeckoLib() && currentGlobalActionAnimName != null && !currentGlobalActionAnimName.isEmpty()) {
            controller.setAnimation(RawAnimation.begin().thenPlay(currentGlobalActionAnimName));
            return PlayState.CONTINUE;
        }

        else if (entity.isJumpingAttack()) {
            String hopAnim = "anemo_slime.animation.hop";
            // The hop is set again when another clip is current or the last hop has stopped, so
            // the one-shot hop replays for as long as the flag stays on.
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals(hopAnim) ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(RawAnimation.begin().thenPlay(hopAnim));
            }
            return PlayState.CONTINUE;
        }

        else {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.STOP;
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Lower numbers take priority: the aggro reaction (0) outranks attacking (1), which outranks
     * wandering (5). Targets come first from whoever hurt it, then from the nearest player.
     */
    @Override
    protected void registerSpecificGoals() {
        super.registerGoals();

        this.goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));
        this.goalSelector.addGoal(1, this.createAttackGoal());

        this.goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0D));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Passing true makes the player search require line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected Goal createAttackGoal() {
        return new AnemoSlimeAttackGoal(this);
    }

    @Override
    public double getNavigationSpeedMultiplier() {
        return 1.0;
    }

    /**
     * On the client a repeated value is ignored. The server always resends, so even an unchanged
     * call refreshes clients.
     */
    @Override
    public void setJumpingAttack(boolean jumping) {
        boolean previousState = this.isJumpingAttack;
        if (previousState == jumping && this.level().isClientSide()) {
             return;
        }
        this.isJumpingAttack = jumping;

        if (jumping && this.actionAnimationController != null) {
            if (this.actionAnimationController.getAnimationState() != null) {
            }
            // Turning the hop on forces the action controller to restart, so the hop plays from
            // its first frame.
            this.actionAnimationController.forceAnimationReset();
        }

        if (!this.level().isClientSide()) {
            ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack);
        }
    }

    @Override
    public boolean isJumpingAttack() {
        return isJumpingAttack;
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
        return new int[]{1};
    }

    /**
     * Acts only when the value changes. On the client, turning it on resets the action controller
     * so a new attack clip starts from frame zero even if the same action just played; the server
     * then broadcasts the flag with the current taunt and jump state.
     */
    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;
            if (attacking && this.level().isClientSide() && this.actionAnimationController != null) {
                this.actionAnimationController.forceAnimationReset();
            }
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack());
            }
        }
    }

    @Override
    public void setLeftCircling(boolean leftCircling) {
        this.leftCircling = leftCircling;
    }

    /**
     * Airborne counting and the ambient puffs run only on the server. The puffs go through
     * ServerLevel so that clients receive them.
     */
    @Override
    public void tick() {
        super.tick();

        if (!level().isClientSide) {
            if (onGround()) {
                ticksAirborne = 0;
            } else {
                ticksAirborne++;
            }

            // About 10% of ticks, roughly 2 per second at 20 ticks per second, emit one cloud
            // particle at a random point in the bounding box. X and z vary by half the width
            // either side, and y runs from the feet to the top.
            if (random.nextFloat() < 0.1f) {
                double particleX = this.getX() + (random.nextDouble() - 0.5) * this.getBbWidth();
                double particleY = this.getY() + random.nextDouble() * this.getBbHeight();
                double particleZ = this.getZ() + (random.nextDouble() - 0.5) * this.getBbWidth();

                if (this.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(
                            ParticleTypes.CLOUD,
                            particleX, particleY, particleZ,
                            1,
                            0.0, 0.0, 0.0,
                            0.0);
                }
            }
        }
    }

    @Override
    public void travel(Vec3 travelInput) {

        if (!level().isClientSide) {
            boolean isPerformingActiveManeuver = isAttackingGeckoLib() || isJumpingAttack();
            // Slow fall needs the slime off the ground, out of water and lava, carrying no
            // passenger, not attacking or hopping, and airborne for at least 10 counted ticks. Any
            // failed condition clears the flag again.
            boolean canStartSlowFall = !onGround() && !isInWater() && !isInLava() && !isVehicle() && !isPerformingActiveManeuver && ticksAirborne >= 10;

            if (canStartSlowFall) {
                if (!this.isSlowFalling()) {
                    this.setSlowFalling(true);
                }
            } else {
                if (this.isSlowFalling()) {
                    this.setSlowFalling(false);
                }
            }
        }

        // Both sides apply the damping using the synced flag. Only downward speed is halved before
        // vanilla movement runs, so -0.4 becomes -0.2 and any upward speed is left unchanged.
        if (isSlowFalling() && !onGround() && !isNoGravity()) {
            Vec3 currentDelta = getDeltaMovement();
            double newY = currentDelta.y;

            if (newY < 0) {
                newY *= 0.5;
            }

            setDeltaMovement(currentDelta.x, newY, currentDelta.z);
        }
        super.travel(travelInput);
    }

    @Override
    public void handleEntityEvent(byte id) {
        super.handleEntityEvent(id);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // All fall damage is ignored, including landings after dashes and hops.
        if (source.is(DamageTypes.FALL)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }
}

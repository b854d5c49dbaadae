/*
 * Defines a cryo slime monster that freezes nearby water into ice, can stand on water, slowly
 * heals in water or rain, ignores freeze damage and fights with a single bump combat action. The
 * constructor sets water path costs to zero and installs CryoSlimeMoveControl, so the slime paths
 * across water and floats at its surface. On the server, the jumping-attack and attacking setters
 * send the taunt index and the attacking, circling and jumping flags to clients through
 * ModNetworking.sendEntityStateSync. On the client, those flags decide which of three GeckoLib
 * controllers animates the slime: base idle/walk, the action or hop animation, or the one-shot
 * aggro clip.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import java.util.ArrayList;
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
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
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

public class CryoSlimeEntity extends ElementalEntity implements GeoEntity, ISlimeAttackState, ITauntableGenshinEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set through setJumpingAttack and included in every state sync; while true, the base
     * controller yields and the action controller loops the hop animation.
     */
    private boolean isJumpingAttack = false;
    private int currentTauntIndex = 0;
    /**
     * While true, the base controller clears its animation and the action controller plays the
     * name returned by getCurrentActionAnimationName().
     */
    private boolean attackingGeckoLib = false;
    /**
     * Only stored here and forwarded in the state sync packets; nothing else in this class reads
     * it.
     */
    private boolean leftCircling = false;

    /**
     * Maximum distance from the entity position to a block centre for that water block to turn
     * into ice; it is squared below so tick() can compare against distanceToSqr without a square
     * root.
     */
    private static final double WATER_SOLIDIFICATION_DISTANCE = 1.1;
    private static final double WATER_SOLIDIFICATION_DISTANCE_SQ = WATER_SOLIDIFICATION_DISTANCE * WATER_SOLIDIFICATION_DISTANCE;
    /**
     * Added to the water surface height in CryoSlimeMoveControl; 0 keeps the slime's feet level
     * with the top of the water block it occupies.
     */
    private static final double SLIME_WATER_SURFACE_OFFSET = 0.0;

    @Override public boolean isAttackingGeckoLib() { return attackingGeckoLib; }

    /**
     * Ticks left before the next heal; at 0 an eligible tick heals at once and reloads 40, so
     * healing repeats every 41 ticks, about 2 seconds at 20 ticks per second.
     */
    private int regenerationCooldown = 0;
    private static final int REGENERATION_INTERVAL = 40;
    private static final float REGENERATION_AMOUNT = 1.0F;

    private AnimationController<CryoSlimeEntity> actionAnimationController;

    public CryoSlimeEntity(EntityType<? extends CryoSlimeEntity> entityType, Level level) {
        super(entityType, level);
        // A zero malus makes the pathfinder cost water and water edges like dry land, so routes
        // may cross water, which the move control and canStandOnFluid let the slime float on.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        this.moveControl = new CryoSlimeMoveControl(this, SLIME_WATER_SURFACE_OFFSET);
        ensureSpecificGoalsRegistered();
    }

    // Bump attack that is only allowed while grounded or in water
    private static class GroundedBumpAction extends CombatAction {
        public GroundedBumpAction(CombatActionParameters params) { super(params); }
        @Override
        public boolean canPerform(GenshinEntity entity) {
            // The inherited conditions must pass first; the extra check then refuses the bump
            // while the slime is airborne, for example mid-hop.
            if (!super.canPerform(entity)) {
                return false;
            }
            boolean isOnSolidGround = entity.onGround();
            boolean isInWater = entity.isInWater();

            if (!isOnSolidGround && !isInWater) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds a 20-tick bump in which the slime walks toward its target from tick 2 and a single
     * damage event adds snowflake particles and a freeze hurt sound.
     */
    private static CombatAction.CombatActionParameters createCryoSlimeBumpParams() {
        String actionNameForLogging = "CryoSlimeBump";
        String animationName = "cryo_slime.animation.bump";
        int totalActionDurationTicks = 20;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int walkMovementStartTime = 2;

        float desiredEffectiveSpeed = 0.1f;

        float entityBaseSpeed = 0.15f;

        // The segment speed is a multiplier on the base speed: 0.1 / 0.15 is about 0.667, and
        // 0.667 * 0.15 gives the wanted 0.1. entityBaseSpeed must match MOVEMENT_SPEED in
        // createAttributes or the walk speed drifts.
        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;


        int walkMovementDurationTicks = 10;

        // Starts at tick 2 and lasts 10 ticks, so the approach ends near tick 12 of the 20-tick
        // action.
        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime,
                walkMovementDurationTicks,
                CombatAction.MovementType.NAVIGATE_TO_TARGET,
                speedMultiplierForWalk,
                true,
                0f, 0f, null
        ));

        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();

        damageEvents.add(new CombatAction.DamageEventConfig(
                10,
                5.0f,
                1.6f,
                new Vec3(0, 1.0, 2.4),
                0.3f,
                0.1f,
                ParticleTypes.SNOWFLAKE,
                15,
                0.5f,
                0.05f,
                SoundEvents.PLAYER_HURT_FREEZE,
                SoundSource.HOSTILE,
                0.8f,
                1.1f
        ));

        List<Integer> particleOnlyHitTicks = new ArrayList<>();
        List<Integer> hurtSoundOnlyHitTicks = new ArrayList<>();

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
     * Each call builds new parameters and a new action, so every supplier call made by
     * getAvailableCombatActions yields a separate instance.
     */
    public static IGenshinAction createCryoSlimeBumpAction() {
        return new GroundedBumpAction(createCryoSlimeBumpParams());
    }

    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();
        actions.add(CryoSlimeEntity::createCryoSlimeBumpAction);
        return actions;
    }

    /**
     * The 0.15 movement speed is the base that the bump walk multiplier is tuned against; the step
     * height of 2.0 lets the slime climb two-block rises.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 58.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.15D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.STEP_HEIGHT, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4D);
    }

    /**
     * One-shot aggro animation, played while the synced aggro indicator is shown.
     */
    private PlayState instantStatePredicate(AnimationState<CryoSlimeEntity> event) {
        CryoSlimeEntity entity = event.getAnimatable();
        AnimationController<CryoSlimeEntity> controller = event.getController();
        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("cryo_slime.animation.aggro");

        // While the synced indicator is on, this keeps setting the aggro clip and clears the
        // needs-reaction flag, so the reaction is requested once per aggro.
        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            entity.setNeedsAggroReaction(false);
            return PlayState.CONTINUE;
        } else {
            // Once the indicator is off, the clip is cleared and the controller stops, so the next
            // aggro starts the animation from the beginning.
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.STOP;
        }
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // The base and action controllers blend over 5 ticks, while the aggro controller uses 0 so
        // its clip snaps in. The action controller is kept in a field so the flag setters can
        // force it to restart.
        AnimationController<CryoSlimeEntity> baseController = new AnimationController<>(this,
                "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);

        actionAnimationController = new AnimationController<>(this,
                "action_controller", 5, this::actionPredicate);
        controllerRegistrar.add(actionAnimationController);

        AnimationController<CryoSlimeEntity> instantStateController = new AnimationController<>(this,
                "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);
    }

    private PlayState basePredicate(AnimationState<CryoSlimeEntity> event) {
        CryoSlimeEntity entity = event.getAnimatable();
        AnimationController<CryoSlimeEntity> controller = event.getController();

        // The base layer plays idle or walk only when no attack or hop is active; otherwise it
        // clears itself but keeps returning CONTINUE, so it resumes as soon as both flags drop.
        if (!entity.isAttackingGeckoLib() && !entity.isJumpingAttack()) {
            RawAnimation idleAnim = RawAnimation.begin().thenLoop("cryo_slime.animation.idle");
            RawAnimation walkAnim = RawAnimation.begin().thenLoop("cryo_slime.animation.walk");
            if (event.isMoving()) {
                controller.setAnimation(walkAnim);
            } else {
                controller.setAnimation(idleAnim);
            }
            return PlayState.CONTINUE;
        } else {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }
    }

    private PlayState actionPredicate(AnimationState<CryoSlimeEntity> event) {
        CryoSlimeEntity entity = event.getAnimatable();
        AnimationController<CryoSlimeEntity> controller = event.getController();
        String currentGlobalActionAnimName = entity.getCurrentActionAnimationName();

        if (controller.getCurrentAnimation() != null) {

        }

        // A combat action's animation takes priority over the hop; an empty or null name falls
        // through to the hop check.
        if (entity.isAttackingGeckoLib() && currentGlobalActionAnimName != null && !currentGlobalActionAnimName.isEmpty()) {
            controller.setAnimation(RawAnimation.begin().thenPlay(currentGlobalActionAnimName));
            return PlayState.CONTINUE;
        }

        if (entity.isJumpingAttack()) {
            // The hop restarts when another clip is set or the previous hop has finished, so it
            // replays for each jump while the flag stays on.
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals("cryo_slime.animation.hop") ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(RawAnimation.begin().thenPlay("cryo_slime.animation.hop"));
            }
            return PlayState.CONTINUE;
        } else {
            // With neither attack nor hop active, this layer clears and stops so the base layer
            // alone drives the model.
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.STOP;
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void registerSpecificGoals() {
        super.registerGoals();
        // Priority 0 lets the aggro reaction run before the attack goal at 1, and wandering at 5
        // only fills idle time. Targeting first retaliates against attackers, then picks the
        // nearest visible player.
        this.goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));
        this.goalSelector.addGoal(1, createAttackGoal());
        this.goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0D));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected Goal createAttackGoal() {
        return new SlimeAttackGoal<>(this);
    }

    @Override
    public double getNavigationSpeedMultiplier() {
        return 1.0D;
    }

    @Override
    public void setJumpingAttack(boolean jumping) {
        boolean previousState = this.isJumpingAttack;

        // On the client, a repeated value is ignored so the hop animation is not reset again. The
        // server always continues and sends a sync packet, even when the value is unchanged.
        if (previousState == jumping && this.level().isClientSide()) {
            return;
        }

        this.isJumpingAttack = jumping;

        // Starting a jump resets the action controller so the hop plays from its first frame and
        // not from a blend with the previous clip.
        if (jumping && actionAnimationController != null) {
            if (actionAnimationController.getAnimationState() != null) {

            }
            actionAnimationController.forceAnimationReset();
        }

        if (!this.level().isClientSide()) {
            // Sends all synced fields together; the fixed false is sent in the same position in
            // every sync call in this class.
            ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack);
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
        // Offers a single taunt state, index 1.
        return new int[]{1};
    }

    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        // Unlike setJumpingAttack, this acts only on a real change, so repeated calls neither
        // reset animations nor send packets.
        if(this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;

            if(attacking && this.level().isClientSide() && this.actionAnimationController != null) {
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

    @Override
    public void tick() {
        if (!this.level().isClientSide()) {
            // Freeze water blocks close to the slime at and below its feet
            Vec3 entityPos = this.position();
            BlockPos originBlock = this.blockPosition();

            // maxOffset = ceil(1.1) + 1 = 3, so 7 by 2 by 7 = 98 blocks are checked per tick, but
            // the distance test freezes far fewer. For a slime at (0.5, 1.0, 0.5) on a water
            // surface, block (0, 0, 0) at distance 0.5 freezes, while (1, 0, 0) at distance
            // sqrt(1.25), about 1.118, stays water.
            int maxOffset = (int) Math.ceil(WATER_SOLIDIFICATION_DISTANCE) + 1;
            for (int x = -maxOffset; x <= maxOffset; x++) {
                // Only the layer at foot level and the layer below are scanned, so water above the
                // slime is never frozen.
                for (int y = -1; y <= 0; y++) {
                    for (int z = -maxOffset; z <= maxOffset; z++) {
                        BlockPos targetPos = originBlock.offset(x, y, z);

                        Vec3 targetBlockCenter = Vec3.atCenterOf(targetPos);
                        double distanceSq = entityPos.distanceToSqr(targetBlockCenter);

                        if (distanceSq <= WATER_SOLIDIFICATION_DISTANCE_SQ) {
                            BlockState targetState = this.level().getBlockState(targetPos);
                            if (targetState.is(Blocks.WATER)) {
                                this.level().setBlockAndUpdate(targetPos, Blocks.ICE.defaultBlockState());
                                // Pitch is randomised to about 1.0 plus or minus 0.2 so that
                                // repeated freezes do not sound identical.
                                this.level().playSound(null, targetPos, SoundEvents.SNOW_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F + (this.random.nextFloat() - this.random.nextFloat()) * 0.2F);
                                if (this.level() instanceof ServerLevel serverLevel) {
                                    serverLevel.sendParticles(ParticleTypes.ITEM_SNOWBALL,
                                            targetPos.getX() + 0.5, targetPos.getY() + 0.5, targetPos.getZ() + 0.5,
                                            10, 0.3, 0.3, 0.3, 0.01);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Freezing runs before the inherited tick, so this tick's movement already sees the new
        // ice.
        super.tick();
        if (!this.level().isClientSide()) {
            if (this.isAlive() && this.getHealth() < this.getMaxHealth()) {
                boolean shouldRegenerate = false;
                // Water takes priority, and rain at the slime's block counts only when the slime
                // is out of water.
                if (this.isInWater()) {
                    shouldRegenerate = true;
                } else if (this.level().isRainingAt(this.blockPosition())) {
                    shouldRegenerate = true;
                }

                if (shouldRegenerate) {
                    if (this.regenerationCooldown > 0) {
                        this.regenerationCooldown--;
                    } else {
                        this.heal(REGENERATION_AMOUNT);
                        this.regenerationCooldown = REGENERATION_INTERVAL;
                    }
                }
            } else {
                // At full health, or once dead, the cooldown resets, so the first heal after
                // damage in water or rain happens immediately.
                this.regenerationCooldown = 0;
            }
        }

        // With a 10% chance each tick, one snowflake is sent from a random point inside the
        // bounding box, about two per second.
        if (!this.level().isClientSide() && this.random.nextFloat() < 0.1f) {
            double particleX = this.getX() + (this.random.nextDouble() - 0.5) * this.getBbWidth();
            double particleY = this.getY() + this.random.nextDouble() * this.getBbHeight();
            double particleZ = this.getZ() + (this.random.nextDouble() - 0.5) * this.getBbWidth();

            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.SNOWFLAKE,
                        particleX, particleY, particleZ, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    @Override
    public void travel(Vec3 travelInput) {
        super.travel(travelInput);
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean canStandOnFluid(FluidState fluidState) {
        // Standing on any water fluid works together with the move control so the slime rests on
        // the surface.
        return fluidState.is(FluidTags.WATER) || super.canStandOnFluid(fluidState);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Freeze damage, such as powder snow damage, is ignored before any inherited
        // invulnerability rules are checked.
        if (source.is(DamageTypes.FREEZE)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }
}

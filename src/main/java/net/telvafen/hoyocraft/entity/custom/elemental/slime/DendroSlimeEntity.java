/*
 * Defines a hostile slime mob that hides underground while it has a target. While hidden it
 * ignores most damage, and it surfaces when startled, burnt or damaged. Four synced entity-data
 * flags (underground, moving underground, startled, burnt) sit beside server-side fields (lost
 * underground AI, jumping attack, GeckoLib attacking, taunt index, circling). The server pushes
 * those fields to clients through ModNetworking. hurt, igniteForTicks and setTarget move the slime
 * between hidden, startled, burnt and lost-AI states, and getAvailableCombatActions picks its
 * attack from the lost-AI state. Three GeckoLib controllers draw the result: base loops,
 * server-chosen action clips or the hop, and the aggro reaction.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.ai.goal.CustomFirePanicGoal;
import net.telvafen.hoyocraft.entity.ai.goal.DendroSlimeUndergroundBehaviorGoal;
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
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Goals are added from the constructor, and the combat goal draws its actions from
 * getAvailableCombatActions, so the attack offered changes as the slime's state changes.
 */
public class DendroSlimeEntity extends ElementalEntity implements GeoEntity, ISlimeAttackState, ITauntableGenshinEntity {

    /**
     * One cache per slime instance, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Plain field rather than synced entity data; clients learn the value from the sync packet
     * sent in setJumpingAttack.
     */
    private boolean isJumpingAttack = false;
    /**
     * Only stored, returned through the taunt interface and copied into each state sync packet.
     */
    private int currentTauntIndex = 0;
    /**
     * While true, basePredicate clears its loop and actionPredicate plays the clip named by the
     * synced current-action field.
     */
    private boolean attackingGeckoLib = false;
    /**
     * Only stored here and forwarded in sync packets; setting it sends nothing by itself.
     */
    private boolean leftCircling = false;
    /**
     * Server-side flag, saved to NBT but not synced entity data. Once true, SubmergeGoal will not
     * start, blanket underground immunity ends and the bump attack replaces hit-hide.
     */
    private boolean hasLostUndergroundAI = false;

    /**
     * Reads the server-side field, so on a client it reflects only what this instance set locally.
     */
    public boolean hasLostUndergroundAI() {
        return this.hasLostUndergroundAI;
    }

    /**
     * Side effects run only on the server and only when the value changes. Losing the AI surfaces
     * the slime, stops underground travel and cancels the running action clip; setting false only
     * flips the field.
     */
    public void setHasLostUndergroundAI(boolean lost) {
        boolean oldState = this.hasLostUndergroundAI;
        this.hasLostUndergroundAI = lost;
        if (oldState != lost && !this.level().isClientSide()) {
            System.out.println("[DendroSlime SERVER " + this.getId() + "] hasLostUndergroundAI set to: " + lost);
            if (lost) {
                if(this.isUnderground()){
                   this.setUnderground(false);
                }
                if(this.isMovingUnderground()){
                    this.setMovingUnderground(false);
                }
                this.stopCurrentActionAnimation();
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("HasLostUndergroundAI", this.hasLostUndergroundAI);
        compound.putBoolean("IsBurnt", this.entityData.get(DATA_IS_BURNT)); // 保存IsBurnt
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // putBoolean stores a byte, so the key is checked with TAG_BYTE; if it is missing, the
        // flag falls back to false.
        if (compound.contains("HasLostUndergroundAI", Tag.TAG_BYTE)) {
            this.hasLostUndergroundAI = compound.getBoolean("HasLostUndergroundAI");
        } else {
            this.hasLostUndergroundAI = false;
        }
        // getBoolean yields false for a missing key, and writing entity data directly skips the
        // sound and particles that setBurnt would play.
        this.entityData.set(DATA_IS_BURNT, compound.getBoolean("IsBurnt")); // 读取IsBurnt
        if (this.isBurnt() && !this.hasLostUndergroundAI) { // 如果加载时已燃烧，确保AI状态正确
            System.out.println("[DendroSlime SERVER " + this.getId() + "] Loaded as burnt, ensuring hasLostUndergroundAI is true.");
            // Assigned directly instead of through setHasLostUndergroundAI so that loading neither
            // surfaces the slime nor touches animations.
            this.hasLostUndergroundAI = true;
        }
    }

    /**
     * Reads synced data, so it is valid on both client and server.
     */
    public boolean isBurnt() {
        return this.entityData.get(DATA_IS_BURNT);
    }

    /**
     * Fire alone turns the slime burnt only if, just before ignition, it was underground, not yet
     * burnt and still had its underground AI. Example: ignited for 100 ticks while hidden leads to
     * setBurnt(true), which surfaces it and removes the AI.
     */
    @Override
    public void igniteForTicks(int ticks) {
        // These three states are captured before super.igniteForTicks runs, so the check below
        // tests the pre-ignition state.
        boolean wasUndergroundCurrently = this.isUnderground();
        boolean wasNotYetBurnt = !isBurnt();
        boolean hadSpecialAIIntact = !hasLostUndergroundAI();

        super.igniteForTicks(ticks); // 调用父类方法设置实际燃烧时间和视觉效果

        // A positive tick count is required, so an ignite call with zero or negative ticks never
        // burns the slime.
        if (!this.level().isClientSide() && ticks > 0) {
            if (wasUndergroundCurrently && wasNotYetBurnt && hadSpecialAIIntact) {
                System.out.println("[DendroSlime SERVER " + this.getId() + "] Was ignited for ticks (ticks=" + ticks + ") while underground with special AI and not previously burnt. Triggering burnt mechanic.");
                this.setBurnt(true);
            }
        }
    }

    public void setBurnt(boolean burnt) {
        if (this.level().isClientSide()) {
            this.entityData.set(DATA_IS_BURNT, burnt); // 客户端同步
            return;
        }

        // On the server, the early return below means the burn sound and particles play once per
        // transition to burnt; setting false only clears the flag and leaves the lost AI as it is.
        boolean oldServerBurntState = this.entityData.get(DATA_IS_BURNT); // 获取当前的服务器状态
        if (oldServerBurntState == burnt) return; // 如果服务器状态未改变，直接返回

        this.entityData.set(DATA_IS_BURNT, burnt); // 设置服务器状态

        if (burnt) {
            System.out.println("[DendroSlime SERVER " + this.getId() + "] setBurnt: true. Forcing hasLostUndergroundAI to true.");
            if (!hasLostUndergroundAI) { // 使用 setter 来触发相关逻辑
                setHasLostUndergroundAI(true);
            }

            // Pitch is 0.8 plus a random value in [0, 0.4), giving 0.8 up to just under 1.2.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_BURN, SoundSource.HOSTILE, 1.0f, 0.8f + this.random.nextFloat() * 0.4f);
            // sendParticles exists only on ServerLevel, so the cast is guarded by the type check.
            if (this.level() instanceof ServerLevel) {
                ((ServerLevel)this.level()).sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(), 20, 0.4, 0.3, 0.4, 0.02);
                ((ServerLevel)this.level()).sendParticles(ParticleTypes.LAVA, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(), 5, 0.2, 0.1, 0.2, 0.01);
            }
        }
    }

    @Override
    public boolean isAttackingGeckoLib() {
        return this.attackingGeckoLib;
    }

    /**
     * Each accessor must also be given a default in defineSynchedData, which sets all four to
     * false.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_UNDERGROUND = SynchedEntityData.defineId(DendroSlimeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING_UNDERGROUND = SynchedEntityData.defineId(DendroSlimeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_IS_STARTLED = SynchedEntityData.defineId(DendroSlimeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_IS_BURNT = SynchedEntityData.defineId(DendroSlimeEntity.class, EntityDataSerializers.BOOLEAN);


    /**
     * Null until registerControllers runs; setJumpingAttack and setAttackingGeckoLib check for
     * null before forcing a reset.
     */
    private AnimationController<DendroSlimeEntity> actionAnimationController;

    public DendroSlimeEntity(EntityType<? extends DendroSlimeEntity> entityType, Level level) {
        super(entityType, level);
        this.ensureSpecificGoalsRegistered();
    }

    /**
     * Adds a footing rule on top of the base checks: the bump can start only on the ground or in
     * water, never mid-air.
     */
    private static class GroundedBumpAction extends CombatAction {
        public GroundedBumpAction(CombatActionParameters params) {
            super(params);
        }
        @Override
        public boolean canPerform(GenshinEntity entity) {
            if (!super.canPerform(entity)) return false;
            // The action is refused only when the slime is neither on the ground nor in water.
            boolean isOnSolidGround = entity.onGround();
            boolean isInWater = entity.isInWater();
            if (!isOnSolidGround && !isInWater) return false;
            return true;
        }
    }

    /**
     * Hit-hide runs 20 ticks with no movement segment and one damage event at tick 8: 5.0 damage,
     * reach 3.0, hitbox offset (0, 0.5, 1.8). It also plays a dirt block particle burst and faces
     * the target throughout.
     */
    private static CombatAction.CombatActionParameters createDendroSlimeHitHideParams() {
        String actionNameForLogging = "DendroSlimeHitHide";
        String animationName = "dendro_slime.animation.hithide";
        int totalActionDurationTicks = 20; // 动作总持续时间
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
        damageEvents.add(new CombatAction.DamageEventConfig(
                8, 5.0f, 3.0f,
                new Vec3(0.0, 0.5, 1.8),
                0.1f, 0.2f, ParticleTypes.COMPOSTER, 10, 0.5f, 0.05f,
                SoundEvents.SLIME_ATTACK, SoundSource.HOSTILE, 0.8f, 1.1f
        ));
        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        // Dirt block-state particles give the burst the look of earth being thrown up.
        timedParticles.add(new CombatAction.TimedParticleEventConfig(
                3, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                30, new Vec3(0.0, 0.0, 0.0), 0.7, 0.2, 0.7, 0.05
        ));
        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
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
     * Bump runs 20 ticks: it walks toward the target from tick 2 for 10 ticks and deals 5.0 damage
     * at tick 10 with reach 1.6 and hitbox offset (0, 1.0, 2.4).
     */
    private static CombatAction.CombatActionParameters createDendroSlimeBumpParams() {
        String actionNameForLogging = "DendroSlimeBump";
        String animationName = "dendro_slime.animation.bump";
        int totalActionDurationTicks = 20; // 动画的“配置”总时长

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        // 第一个运动段: 移动 (持续 10 ticks)
        // 将所需的实际移动开始时间调整为相对于配置的动作开始
        int walkMovementStartTime = 2 ; // 例如，从配置动作开始的第2 tick开始移动
        // Desired speed and base speed are kept as separate numbers so that only their ratio
        // reaches the movement segment.
        float desiredEffectiveSpeed = 0.1f;
        float entityBaseSpeed = 0.15f;
        // 0.1 / 0.15 ≈ 0.667, so the slime navigates at two-thirds of its speed. Base 0.15 matches
        // MOVEMENT_SPEED in createAttributes; if that attribute changes, the effective speed
        // scales with it.
        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;
        int walkMovementDurationTicks = 10; // 期望实体实际移动10 ticks
        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime, walkMovementDurationTicks, // 运动段相对于配置动作的开始时间和持续时间
                CombatAction.MovementType.NAVIGATE_TO_TARGET,
                speedMultiplierForWalk,
                true,
                0.0f, 0.0f,
                null
        ));

        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
        // Damage at tick 10 falls on the movement's last tick (2 + 10 − 1 = 11) minus one, so the
        // hit lands as the approach ends.
        int damageTick = 10;
        float damageAmount = 5.0f;
        float attackReachDistance = 1.6f;
        Vec3 hitboxDirectionOffset = new Vec3(0.0, 1.0, 2.4);

        damageEvents.add(new CombatAction.DamageEventConfig(
                damageTick, damageAmount, attackReachDistance, hitboxDirectionOffset,
                0.3f, 0.1f,
                ParticleTypes.COMPOSTER, 10, 0.5f, 0.05f,
                SoundEvents.SLIME_ATTACK, SoundSource.HOSTILE, 0.8f, 1.1f
        ));

        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();

        boolean continuouslyFaceTarget = true;

        return new CombatAction.CombatActionParameters(
                actionNameForLogging,
                animationName,
                totalActionDurationTicks, // 这是动画的总配置时长
                movements,
                damageEvents,
                continuouslyFaceTarget
        );
    }

    /**
     * These factories build a new action object on each call, so every attack gets its own
     * instance through the Supplier method references.
     */
    public static IGenshinAction createDendroSlimeBumpAction() {
        return new GroundedBumpAction(createDendroSlimeBumpParams());
    }
    public static IGenshinAction createDendroSlimeHitHideAction() {
        return new CombatAction(createDendroSlimeHitHideParams());
    }

    /**
     * Returns exactly one supplier: bump once the underground AI is lost, hit-hide while it is
     * intact.
     */
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();
        if (hasLostUndergroundAI()) {
            System.out.println("[DendroSlime " + this.getId() + "] AI Lost. Offering DENDRO_SLIME_BUMP action for SlimeAttackGoal.");
            actions.add(DendroSlimeEntity::createDendroSlimeBumpAction);
        } else {
            actions.add(DendroSlimeEntity::createDendroSlimeHitHideAction);
        }
        return actions;
    }

    /**
     * STEP_HEIGHT 2.0 lets the slime walk up two-block ledges without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 58.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.15D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.STEP_HEIGHT, 2.0D);
    }

    /**
     * Uses the synced aggro indicator rather than the goal state, so any side that sees the
     * indicator plays the clip.
     */
    private PlayState instantStatePredicate(software.bernie.geckolib.animation.AnimationState<DendroSlimeEntity> event) {
        DendroSlimeEntity entity = event.getAnimatable();
        AnimationController<DendroSlimeEntity> controller = event.getController();
        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("dendro_slime.animation.aggro");

        // The aggro animation plays while the synced aggro indicator is shown. Otherwise the
        // controller is emptied and stopped.
        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            // Clears the pending-reaction flag once the aggro clip has been set.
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
        // Blends over 5 ticks when switching loops.
        AnimationController<DendroSlimeEntity> baseController = new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        // While the slime moves underground, its loop plays ten times faster; otherwise it plays
        // at normal speed.
        baseController.setAnimationSpeedHandler(slime -> {
            if (slime.isMovingUnderground()) {
                return 10.0D;
            }
            return 1.0D;
        });
        controllerRegistrar.add(baseController);

        this.actionAnimationController = new AnimationController<>(this, "action_controller", 5, this::actionPredicate);
        controllerRegistrar.add(this.actionAnimationController);

        // A transition length of 0 makes the aggro clip snap in without blending.
        AnimationController<DendroSlimeEntity> instantStateController = new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);
    }

    /**
     * While an action or hop is active, this controller clears its own animation yet returns
     * CONTINUE, leaving the action controller in sole control.
     */
    private PlayState basePredicate(software.bernie.geckolib.animation.AnimationState<DendroSlimeEntity> event) {
        DendroSlimeEntity entity = event.getAnimatable();
        AnimationController<DendroSlimeEntity> controller = event.getController();

        // Loops run only when no action clip and no hop is active.
        if (!entity.isAttackingGeckoLib() && !entity.isJumpingAttack()) {
            if (entity.isUnderground()) {
                // The current clip name is compared before setAnimation so that the loop is not
                // restarted on every frame.
                if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("dendro_slime.animation.undergroundidle")) {
                    controller.setAnimation(RawAnimation.begin().thenLoop("dendro_slime.animation.undergroundidle"));
                }
                return PlayState.CONTINUE;
            } else {
                RawAnimation surfaceIdleAnim = RawAnimation.begin().thenLoop("dendro_slime.animation.idle");
                RawAnimation walkAnim = RawAnimation.begin().thenLoop("dendro_slime.animation.walk");

                // Walk plays only when moving on the ground; motion in the air shows the idle
                // loop.
                if (event.isMoving() && entity.onGround()) {
                    if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("dendro_slime.animation.walk")) {
                        controller.setAnimation(walkAnim);
                    }
                } else {
                    if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("dendro_slime.animation.idle")) {
                        controller.setAnimation(surfaceIdleAnim);
                    }
                }
                return PlayState.CONTINUE;
            }
        }
        if (controller.getCurrentAnimation() != null) {
            controller.setAnimation(null);
        }
        return PlayState.CONTINUE;
    }

    /**
     * The clip name comes from the synced current-action field written by playAnimation, so
     * clients play whatever clip the server chose.
     */
    private PlayState actionPredicate(software.bernie.geckolib.animation.AnimationState<DendroSlimeEntity> event) {
        DendroSlimeEntity entity = event.getAnimatable();
        AnimationController<DendroSlimeEntity> controller = event.getController();
        String currentGlobalActionAnimName = entity.getCurrentActionAnimationName();

        // An empty or null name counts as no action, even while the attacking flag is set.
        if (entity.isAttackingGeckoLib() && currentGlobalActionAnimName != null && !currentGlobalActionAnimName.isEmpty()) {
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals(currentGlobalActionAnimName) ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                // When the same clip has finished (STOPPED), a reset is forced so it can play
                // again. Example: two hit-hides in a row keep the same name, so without the reset
                // the second would not replay.
                if (controller.getAnimationState() == AnimationController.State.STOPPED && controller.getCurrentAnimation() != null && controller.getCurrentAnimation().animation().name().equals(currentGlobalActionAnimName)) {
                    controller.forceAnimationReset();
                }
                controller.setAnimation(RawAnimation.begin().thenPlay(currentGlobalActionAnimName));
            }
            return PlayState.CONTINUE;
        }
        // The hop is checked only after action clips, so a running action clip takes priority over
        // the hop.
        if (entity.isJumpingAttack()) {
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals("dendro_slime.animation.hop") ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(RawAnimation.begin().thenPlay("dendro_slime.animation.hop"));
            }
            return PlayState.CONTINUE;
        }
        // With nothing to play, the controller is emptied and stopped.
        if (controller.getAnimationState() != AnimationController.State.STOPPED) {
            controller.setAnimation(null);
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Within each selector, a lower number has higher priority when goals compete for the same
     * controls.
     */
    @Override
    protected void registerSpecificGoals() {
        super.registerGoals();
        // Floating has top priority, followed by fire panic and the aggro reaction, so these come
        // before diving or attacking.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new CustomFirePanicGoal(this, 4.0D));
        this.goalSelector.addGoal(2, new AggroReactionGoal<>(this, 15));
        this.goalSelector.addGoal(3, new SubmergeGoal(this));
        this.goalSelector.addGoal(4, new DendroSlimeUndergroundBehaviorGoal(this));
        this.goalSelector.addGoal(5, this.createAttackGoal());
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 1.0D));
        // Retaliation against whatever hurt the slime outranks hunting players.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument requires the player to be visible before it becomes a target.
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

    /**
     * A client ignores a repeated value, but the server proceeds and resends the sync packet even
     * when the value is unchanged.
     */
    @Override
    public void setJumpingAttack(boolean jumping) {
        boolean previousState = this.isJumpingAttack;
        // The early return applies only on a client.
        if (previousState == jumping && this.level().isClientSide()) {
            return;
        }
        this.isJumpingAttack = jumping;
        System.out.println("[DendroSlime " + this.getId() + (this.level().isClientSide ? " CLIENT" : " SERVER") + "] setJumpingAttack: " + jumping);

        // Resetting the action controller on each new jump restarts the hop, even if the previous
        // hop is still recorded as its current clip.
        if (jumping && this.actionAnimationController != null) {
            System.out.println("[DendroSlime " + this.getId() + (this.level().isClientSide ? " CLIENT" : " SERVER") + "] Forcing animation reset on actionController for hop.");
            this.actionAnimationController.forceAnimationReset();
        }
        // Only the server broadcasts, and the packet carries all synced fields at once, including
        // the circling and taunt values.
        if (!this.level().isClientSide()) {
            ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack);
        }
    }

    @Override
    public boolean isJumpingAttack() {
        return this.isJumpingAttack;
    }

    @Override
    public void setTauntState(int index) { this.currentTauntIndex = index; }
    @Override
    public int getTauntState() { return this.currentTauntIndex; }
    @Override
    public int[] getAvailableTauntStates() { return new int[]{1}; }

    /**
     * Acts only on a real change. A client resets the action controller when an attack starts; the
     * server broadcasts the new state.
     */
    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;
            System.out.println("[DendroSlimeEntity " + this.getId() + (this.level().isClientSide() ? " CLIENT" : " SERVER") + "] setAttackingGeckoLib set to: " + attacking + " at tick " + this.tickCount);
            // The reset lets a finished clip of the same name start from its beginning.
            if (attacking && this.level().isClientSide() && this.actionAnimationController != null) {
                this.actionAnimationController.forceAnimationReset();
            }
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, false, this.attackingGeckoLib, this.leftCircling, this.isJumpingAttack());
            }
        }
    }

    /**
     * Only the server acts: it writes the clip name to synced data and raises the attacking flag.
     * A client call only logs.
     */
    @Override
    public void playAnimation(String animationName) {
        System.out.println("[DendroSlimeEntity " + this.getId() + (this.level().isClientSide() ? " CLIENT" : " SERVER") + "] playAnimation called with: '" + animationName + "'. Tick: "+ this.tickCount);
        if (!this.level().isClientSide()) {
            // Null is stored as an empty string, which actionPredicate treats as no action.
            this.entityData.set(DATA_CURRENT_ACTION_ANIMATION_NAME, animationName == null ? "" : animationName);
            this.setAttackingGeckoLib(true);
        }
    }

    /**
     * Clears the name and the flag together, so actionPredicate falls through to the hop check or
     * stops.
     */
    @Override
    public void stopCurrentActionAnimation() {
        if (!this.level().isClientSide()) {
            String oldAnim = this.entityData.get(DATA_CURRENT_ACTION_ANIMATION_NAME);
            this.entityData.set(DATA_CURRENT_ACTION_ANIMATION_NAME, "");
            this.setAttackingGeckoLib(false);
            System.out.println("[DendroSlimeEntity SERVER " + this.getId() + "] stopCurrentActionAnimation. Old: '" + oldAnim + "', New: \"\". isAttackingGeckoLib set to false. Tick: "+ this.tickCount);
        }
    }

    /**
     * Only stored; the new value reaches clients with the next sync packet from setJumpingAttack
     * or setAttackingGeckoLib.
     */
    @Override
    public void setLeftCircling(boolean leftCircling) {
        this.leftCircling = leftCircling;
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void travel(Vec3 pTravelInput) {
        super.travel(pTravelInput);
    }

    /**
     * Three regimes apply. After AI loss, everything but void and kill damage is allowed, even if
     * super would refuse it. A startled slime takes all damage. An intact slime that is
     * underground ignores all but void and kill. Otherwise super decides.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource pSource) {
        // Returning false here bypasses super entirely, so any invulnerability super would grant
        // is dropped.
        if (hasLostUndergroundAI()) {
            if (pSource.is(DamageTypes.FELL_OUT_OF_WORLD) || pSource.is(DamageTypes.GENERIC_KILL)) {
                return super.isInvulnerableTo(pSource);
            }
            return false;
        }
        if (this.isStartled()) return false;
        // Being underground is checked only after the startled test, so a startled slime that is
        // still underground can be hurt.
        if (this.isUnderground()) {
            if (pSource.is(DamageTypes.FELL_OUT_OF_WORLD) || pSource.is(DamageTypes.GENERIC_KILL)) {
                return super.isInvulnerableTo(pSource);
            }
            return true;
        }
        return super.isInvulnerableTo(pSource);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_IS_UNDERGROUND, false);
        builder.define(DATA_IS_MOVING_UNDERGROUND, false);
        builder.define(DATA_IS_STARTLED, false);
        builder.define(DATA_IS_BURNT, false); // 定义 IsBurnt 状态
    }

    public boolean isStartled() { return this.entityData.get(DATA_IS_STARTLED); }
    /**
     * On the server and on a change to true, it surfaces the slime and starts the startled clip.
     * On a change to false, it stops the clip only if the startled clip is the current one,
     * leaving other actions running.
     */
    public void setStartled(boolean startled) {
        boolean oldState = isStartled();
        this.entityData.set(DATA_IS_STARTLED, startled);
        if (!this.level().isClientSide() && oldState != startled) {
            System.out.println("[DendroSlime SERVER " + this.getId() + "] setStartled changed from " + oldState + " to: " + startled + ". Tick: " + this.tickCount);
            if (startled) {
                if(this.isUnderground()) {
                    System.out.println("[DendroSlime SERVER " + this.getId() + "] Was underground, now surfacing due to startle.");
                    this.setUnderground(false);
                }
                this.playAnimation("dendro_slime.animation.startled");
            } else {
                if ("dendro_slime.animation.startled".equals(this.getCurrentActionAnimationName())) {
                    System.out.println("[DendroSlime SERVER " + this.getId() + "] No longer startled, stopping startled animation.");
                    this.stopCurrentActionAnimation();
                }
            }
        }
    }

    public boolean isMovingUnderground() { return this.entityData.get(DATA_IS_MOVING_UNDERGROUND); }
    public void setMovingUnderground(boolean moving) {
        this.entityData.set(DATA_IS_MOVING_UNDERGROUND, moving);
        if (!this.level().isClientSide()) {
        }
    }
    public boolean isUnderground() { return this.entityData.get(DATA_IS_UNDERGROUND); }
    /**
     * Only a real change on the server triggers the side effect; the synced value is written on
     * either side.
     */
    public void setUnderground(boolean underground) {
        boolean oldState = isUnderground();
        this.entityData.set(DATA_IS_UNDERGROUND, underground);
        if (!this.level().isClientSide && oldState != underground) {
            System.out.println("[DendroSlime SERVER " + this.getId() + "] setUnderground: " + underground);
            // Navigation is stopped when diving so an old path does not keep moving the hidden
            // slime.
            if (underground) {
                this.getNavigation().stop();
            }
        }
    }

    /**
     * Dives underground two ticks after starting, and only for a slime on the ground with a living
     * target and its underground AI intact.
     */
    private static class SubmergeGoal extends Goal {
        private final DendroSlimeEntity slime;
        /**
         * Counts down from 2; the dive happens when it reaches 0.
         */
        private int submergingDelay = 0;

        public SubmergeGoal(DendroSlimeEntity slime) { this.slime = slime; }

        /**
         * Requiring the ground keeps the slime from diving while airborne, and the lost-AI check
         * stops damaged slimes from ever hiding again.
         */
        @Override
        public boolean canUse() {
            LivingEntity target = slime.getTarget();
            return target != null && target.isAlive() &&
                    !slime.isUnderground() &&
                    !slime.hasLostUndergroundAI() &&
                    slime.onGround();
        }

        @Override
        public boolean canContinueToUse() {
            // Ends as soon as the slime is underground or the target is gone or dead.
            return submergingDelay > 0 && !slime.isUnderground() && slime.getTarget() != null && slime.getTarget().isAlive();
        }

        @Override
        public void start() {
            submergingDelay = 2;
        }

        /**
         * Trace: start sets 2; the first tick leaves 1; the second leaves 0 and dives, after which
         * canContinueToUse returns false.
         */
        @Override
        public void tick() {
            submergingDelay--;
            // A null player in playSound lets every nearby player hear it, including any player
            // the goal was ignited by.
            if (submergingDelay <= 0) {
                slime.setUnderground(true);
                if (!slime.level().isClientSide()) {
                    slime.level().playSound(null, slime.blockPosition(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.HOSTILE, 1.0f, 0.8f);
                }
            }
        }

        @Override
        public void stop() {
            if (!slime.isUnderground() && submergingDelay > 0) {
            }
            // Reset so a later start begins from a clean counter.
            submergingDelay = 0;
        }
    }

    /**
     * Checks run in a fixed order: burn first, then startle, then AI loss, and each of the first
     * two returns early. Example: a zombie hitting a hidden slime is blocked by isInvulnerableTo,
     * yet the startle still fires; a player hitting a hidden slime triggers nothing.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 记录受击前的状态，以判断是哪个条件导致的状态变化
        boolean initiallyBurnt = this.isBurnt();
        boolean initiallyStartled = this.isStartled();
        boolean initiallyLostAI = this.hasLostUndergroundAI();
        boolean wasCurrentlyUndergroundBeforeHit = this.isUnderground(); // 关键：在super.hurt()之前记录

        // super.hurt consults isInvulnerableTo, so fire damage on a hidden slime is refused here
        // and burning then depends on igniteForTicks.
        boolean wasActuallyHurt = super.hurt(source, amount); // 先让父类处理伤害和无敌判定

        if (!this.level().isClientSide()) {
            // Attacker is the entity credited with the damage, which for projectiles is the
            // shooter.
            Entity attackerEntity = source.getEntity();

            // 1. isBurnt: 仅火焰/熔岩伤害 (这个必须要有实际伤害)
            if (wasActuallyHurt && !initiallyBurnt &&
                    (source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA))) {
                System.out.println("[DendroSlime SERVER " + this.getId() + "] Took fire/lava damage. Setting isBurnt to true.");
                setBurnt(true);
                return wasActuallyHurt; // 如果是新的燃烧，其他检查不再需要
            }

            // 2. isStartled: 在地下时受到非玩家、非友方生物的攻击（不管是否造成伤害）
            boolean wasSafeAndPokedByMob = wasCurrentlyUndergroundBeforeHit &&
                    !initiallyStartled && !initiallyLostAI &&
                    attackerEntity instanceof LivingEntity livingAttacker &&
                    !(livingAttacker instanceof Player) &&
                    !this.isGenshinFriend(livingAttacker);

            // Returns here even when no damage landed, so a startle attempt never goes on to cause
            // AI loss.
            if (wasSafeAndPokedByMob) {
                // 在地下且“安全”时，任何来自此类生物的攻击都会触发惊吓
                // 即使这些攻击没有造成实际伤害 (wasActuallyHurt = false)
                if (!this.isBurnt()) { // 确保不在燃烧状态下再被惊吓
                    System.out.println("[DendroSlime SERVER " + this.getId() + "] HIT ATTEMPT by MOB while safe underground (and not burnt). Forcing startled state. (wasActuallyHurt: " + wasActuallyHurt + ")");
                    setStartled(true);
                }
                return wasActuallyHurt; // 对于惊吓这种“企图”，返回实际是否造成伤害的结果
            }

            // 3. hasLostUndergroundAI: 任何其他来源的实际伤害导致失去特殊能力
            //    （排除了上述燃烧和地下惊吓的情况）
            if (wasActuallyHurt && !initiallyLostAI && !this.isBurnt()) { // !this.isBurnt() 是为了如果上面烧了，这里不再重复处理
                System.out.println("[DendroSlime SERVER " + this.getId() + "] Took other qualifying actual damage (wasActuallyHurt=true), and AI was not initially lost, and not burnt. Forcing hasLostUndergroundAI to true.");
                setHasLostUndergroundAI(true);
            }
        }
        return wasActuallyHurt;
    }

    /**
     * Losing a target restores the underground AI unless the slime is burnt, so burning removes
     * the AI for good. A new, different target asks for an aggro reaction; clearing the target
     * cancels both the reaction and the indicator.
     */
    @Override
    public void setTarget(@Nullable LivingEntity newTarget) {
        LivingEntity oldTarget = this.getTarget();
        super.setTarget(newTarget);

        if (!this.level().isClientSide()) {
            // Only the change from some target to none restores the AI; switching between two
            // targets leaves it lost.
            if (oldTarget != null && newTarget == null && this.hasLostUndergroundAI() && !isBurnt()) {
                this.setHasLostUndergroundAI(false);
            }

            // Objects.equals handles null on both sides, so re-setting the same target, or null
            // over null, requests no reaction.
            boolean targetsEqual = Objects.equals(oldTarget, newTarget);
            boolean shouldSetNeedsReactionFlag = false;

            if (newTarget != null) {
                if (!targetsEqual) {
                    shouldSetNeedsReactionFlag = true;
                }
            } else if (oldTarget != null) {
                this.setNeedsAggroReaction(false);
                this.setShowAggroIndicator(false);
            }

            // Example: switching from target A to B sets the flag, while setting A again leaves it
            // untouched.
            if (shouldSetNeedsReactionFlag) {
                this.setNeedsAggroReaction(true);
            }
        }
    }
}

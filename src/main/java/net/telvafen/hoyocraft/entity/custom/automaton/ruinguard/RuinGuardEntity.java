/*
 * Runs a large hostile automaton with GeckoLib animations, a server-side sleep state machine, four
 * scripted melee actions, two patrol behaviours and its own movement in water. On the first server
 * tick with no saved or spawn-egg choice it rolls a patrol type: 0 runs the long wander goal, 1
 * the orbit goal around an anchor block, and 2 makes the guard a sleeper. The synced inactive
 * state (0 active, 1 asleep, 2 waking) freezes movement in tick and picks the client animations. A
 * navigation wrapper hides water from pathfinding, and travel then walks the guard along the
 * bottom.
 */
package net.telvafen.hoyocraft.entity.custom.automaton.ruinguard;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.combat.AggroReactionGoal;
import net.telvafen.hoyocraft.entity.core.combat.ITauntableGenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.actions.CombatAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.types.AutomatonEntity;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.attacks.RuinGuardAttackGoal;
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
 * Patrol, timer and movement fields are plain server fields written to NBT; only the inactive
 * state goes through synced entity data, and the attack-related flags go out in the state packet
 * sent from setAttackingGeckoLib.
 */
public class RuinGuardEntity extends AutomatonEntity implements GeoEntity, ITauntableGenshinEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Holds 0 for active, 1 for asleep and 2 for waking; tick, hurt and the spawn-egg setter write
     * it on the server, and basePredicate and upperBodyPredicate read it on the client to choose
     * the inactive, activate or normal animations.
     */
    private static final EntityDataAccessor<Integer> DATA_INACTIVE_STATE = SynchedEntityData.defineId(RuinGuardEntity.class, EntityDataSerializers.INT);

    /**
     * Changes only through setAttackingGeckoLib, which compares with the old value, resets the
     * upper-body animation when it turns on and sends the state packet from the server.
     */
    private boolean attackingGeckoLib = false;
    private int currentTauntIndex = 0;
    private boolean sprinting = false;
    private boolean leftCircle = false;
    private boolean leftCircling = false;
    private boolean isJumpingAttack = false;
    /**
     * True only while the custom navigation's tick or recomputePath is running, so isInWater can
     * report dry ground to the pathfinder at exactly those moments.
     */
    private boolean isCheckingPathfinding = false;
    /**
     * Counts consecutive ticks of steering in water toward a destination; travel resets it to 0
     * whenever there is no destination or the wading branch is not taken, so the next approach
     * locks a fresh heading at once.
     */
    private int waterNavigationTicks = 0;
    /**
     * Yaw in degrees that travel applies to facing, body and head while wading, refreshed only on
     * selected counter values.
     */
    private float lockedYaw = 0.0f;
    /**
     * -1 marks that no spin is being tracked; otherwise the tickCount at which the spin was first
     * reported.
     */
    private int clientSpinStartTick = -1;
    /**
     * Repeated calls with true keep the first start tick, and one call with false clears it.
     * Example: a spin reported from tickCount 200 onward gives getClientSpinTicks() = 30 at tick
     * 230, and 0 again after the next false.
     */
    public void updateClientSpinTicks(boolean isSpinning) {
        if (isSpinning) {
            if (this.clientSpinStartTick == -1) {
                this.clientSpinStartTick = this.tickCount;
            }
        } else {
            this.clientSpinStartTick = -1;
        }
    }
    /**
     * Derives the elapsed spin ticks from tickCount instead of counting them, so the result does
     * not depend on updateClientSpinTicks being called every tick.
     */
    public int getClientSpinTicks() {
        if (this.clientSpinStartTick == -1) {
            return 0;
        }
        return this.tickCount - this.clientSpinStartTick;
    }
    /**
     * 0 selects RuinGuardWanderGoal, 1 selects RuinGuardStationaryOrbitGoal, and 2 selects neither
     * and lets tick put the guard to sleep; both patrol goals check this value in canUse, so any
     * other value leaves the guard without a patrol.
     */
    private int patrolType = 0;
    /**
     * Set by the spawn egg, by the first server tick or by NBT loading; while false, tick rolls a
     * new random type, so a guard loaded from data without this key rolls again.
     */
    private boolean hasChosenPatrolType = false;
    private boolean isStationaryGuard = false;
    /**
     * Block position at the moment the patrol type was chosen; it stays null until then, and the
     * orbit goal refuses to start while it is null.
     */
    private BlockPos anchorPoint = null;
    /**
     * Radians kept in [0, 2π); the orbit goal adds π/4 per candidate waypoint, so a full search of
     * eight candidates brings it back to its starting angle.
     */
    private float orbitAngle = 0.0f;

    /**
     * Ticks left in the waking state; decremented once per server tick while the state is 2.
     */
    private int wakeUpTimer = 0;
    /**
     * Ticks without a target left before an awake sleeper-type guard lies down again; reset to
     * 1000 on waking and on every tick that has a target.
     */
    private int sleepCooldownTimer = 0;
    /**
     * 150 ticks, about 7.5 seconds at 20 ticks per second, during which the guard stays frozen
     * while the activate animation plays.
     */
    private static final int WAKE_UP_ANIMATION_DURATION = 150;
    /**
     * Kept in a field so basePredicate and upperBodyPredicate can test its state: while it is not
     * STOPPED, both of them clear their own animation and leave the body to this controller.
     */
    private AnimationController<RuinGuardEntity> hitAnimationController;

    /**
     * Zero malus for leaves, water and water borders makes the pathfinder route through them like
     * open ground; aiStep smashes the leaves the guard bumps into, and travel handles the water.
     */
    public RuinGuardEntity(EntityType<? extends RuinGuardEntity> entityType, Level level) {
        super(entityType, level);
        setPathfindingMalus(PathType.LEAVES, 0.0F);
        setPathfindingMalus(PathType.WATER, 0.0F);
        setPathfindingMalus(PathType.WATER_BORDER, 0.0F);

        ensureSpecificGoalsRegistered();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default 0 means a new guard starts active; a sleeper only becomes inactive once its
        // patrol type is chosen.
        builder.define(DATA_INACTIVE_STATE, 0);
    }

    /**
     * Does the same setup as the random roll in tick but with a caller-chosen type, and marks the
     * choice made so tick does not roll over it. Unlike the roll, it also writes state 0 for types
     * other than 2, so it can wake a sleeping guard at once without the 150-tick activation.
     */
    public void setPatrolTypeFromSpawnEgg(int type) {
        this.patrolType = type;
        this.anchorPoint = this.blockPosition();
        // Picks a random start angle in [0, 2π) for the orbit goal.
        this.orbitAngle = this.random.nextFloat() * (float)Math.PI * 2.0F;
        this.hasChosenPatrolType = true;

        // Nếu là Sleep Type, bật trạng thái Inactive (1) ngay lập tức
        if (type == 2) {
            setInactiveState(1);
        } else {
            setInactiveState(0);
        }
    }

    public int getInactiveState() {
        return this.entityData.get(DATA_INACTIVE_STATE);
    }

    public void setInactiveState(int state) {
        this.entityData.set(DATA_INACTIVE_STATE, state);
    }

    public int getPatrolType() {
        return this.patrolType;
    }

    /**
     * Only state 1 triggers a wake; a hit during state 2 leaves the running countdown alone. The
     * damage goes on to super.hurt in every state, so the hit that wakes a sleeping guard is still
     * applied.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Khi bị đánh lúc đang Ngủ (State 1) -> Tỉnh dậy
        if (!this.level().isClientSide() && getInactiveState() == 1) {
            startWakingUp();
        }
        return super.hurt(source, amount);
    }

    /**
     * Moves to state 2 and restarts the 150-tick countdown that tick runs down.
     */
    private void startWakingUp() {
        setInactiveState(2); // Activating
        wakeUpTimer = WAKE_UP_ANIMATION_DURATION;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 510 health; a step height of 3 lets it walk up three-block ledges without jumping, and
        // follow range 20 bounds how far the nearest-target goals look.
        return Monster.createMobAttributes() // Dùng Monster để có thuộc tính quái vật cơ bản
                .add(Attributes.MAX_HEALTH, 510)
                .add(Attributes.MOVEMENT_SPEED, 0.25F)
                .add(Attributes.STEP_HEIGHT, 3.0F)
                .add(Attributes.FOLLOW_RANGE, 20.0F)
                .add(Attributes.KNOCKBACK_RESISTANCE, 5.0F);
    }

    @Override
    public boolean isAttackingGeckoLib() {
        return attackingGeckoLib;
    }

    /**
     * Acts only on a real change. Turning attacking on forces a reset of the controller registered
     * as upper_body_controller, so an action whose animation name equals the previous one still
     * restarts from its first frame; the name here must match the one used in registerControllers.
     */
    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;
            if (attacking) {
                AnimatableInstanceCache cache = this.getAnimatableInstanceCache();
                if (cache != null) {
                    AnimationController<?> controller = cache.getManagerForId(this.getId()).getAnimationControllers().get("upper_body_controller");
                    if (controller != null) {
                        controller.forceAnimationReset();
                    }
                }
            }
            if (!this.level().isClientSide()) {
                // The packet carries the current taunt index, sprinting, attacking, left-circling
                // and jumping values together; the other setters only change the local field, so
                // their new values travel with the next attacking change.
                ModNetworking.sendEntityStateSync(this, currentTauntIndex, sprinting, attackingGeckoLib, leftCircling, isJumpingAttack);
            }
        }
    }

    @Override
    public void setTauntState(int index) {
        this.currentTauntIndex = index;
    }

    @Override
    public int getTauntState() {
        return currentTauntIndex;
    }

    /**
     * Only taunt index 0 exists, matching the default of currentTauntIndex.
     */
    @Override
    public int[] getAvailableTauntStates() {
        return new int[]{0}; // Chỉ có 1 kiểu taunt
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public void setLeftCircling(boolean circling) {
        this.leftCircling = circling;
    }

    @Override
    public void setJumpingAttack(boolean jumping) {
        this.isJumpingAttack = jumping;
    }

    /**
     * Each supplier builds a fresh CombatAction from freshly built parameters on every call, so no
     * two uses share one CombatAction instance. The list holds four actions in the order
     * stomp-and-clap, stomp, spin, punch-and-jump.
     */
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();
        actions.add(() -> new CombatAction(createRuinGuardStompAndClapParams()));
        actions.add(() -> new CombatAction(createRuinGuardStompParams()));
        actions.add(() -> new CombatAction(createRuinGuardSpinParams()));
        actions.add(() -> new CombatAction(createRuinGuardPunchAndJumpParams()));
        return actions;
    }

    @Override
    public void playAnimation(String animationName) {
        super.playAnimation(animationName);
    }

    @Override
    public String getCurrentActionAnimationName() {
        return super.getCurrentActionAnimationName();
    }

    /**
     * Server-only: clears the synced action animation name and the attack flag, which together
     * make upperBodyPredicate drop the attack animation on clients. A call on the client does
     * nothing.
     */
    @Override
    public void stopCurrentActionAnimation() {
        if(!this.level().isClientSide()) {
            this.entityData.set(DATA_CURRENT_ACTION_ANIMATION_NAME, "");
            this.setAttackingGeckoLib(false);
        }
    }

    @Override
    public void tick() {
        super.tick();

        // Everything below runs only on the server; clients learn the result through the synced
        // inactive state.
        if (!this.level().isClientSide()) {
            // 1. ROLL PATROL TYPE
            if (!hasChosenPatrolType) {
                // Each of the three types is equally likely: 0 wander, 1 orbit, 2 sleeper.
                this.patrolType = random.nextInt(3);
                this.anchorPoint = this.blockPosition();
                this.orbitAngle = random.nextFloat() * (float) Math.PI * 2.0F;
                // Only sleepers change state here; types 0 and 1 stay at the default 0.
                if (this.patrolType == 2) setInactiveState(1);
                this.hasChosenPatrolType = true;
                System.out.println("Ruin Guard spawned! Patrol Type: " + patrolType);
            }

            // Read once, so a change made later in this tick, such as starting to wake, reaches
            // the freeze step on the next tick.
            int currentState = getInactiveState();

            // 2. LOGIC "ĐÓNG BĂNG" (FREEZE LOGIC)
            // Nếu đang Inactive (1) hoặc Activating (2), ta phải khóa chặt mọi chuyển động
            if (currentState > 0) {
                // Applied every tick in states 1 and 2, which undoes any path or horizontal push a
                // goal started since the last tick; vertical speed is kept so the guard still
                // falls.
                this.getNavigation().stop(); // Dừng pathfinding ngay lập tức
                this.setDeltaMovement(0, this.getDeltaMovement().y, 0); // Xóa quán tính ngang
                this.setYHeadRot(this.yBodyRot); // Xoay đầu theo thân (để không nhìn ngang)
                this.setXRot(0); // Nhìn thẳng
            }

            // 3. XỬ LÝ STATE MACHINE
            if (currentState == 1) {
                // === TRẠNG THÁI 1: INACTIVE (NGỦ) ===

                // Tự động Wake Up nếu có mục tiêu
                if (this.getTarget() != null) {
                    // A target chosen by a target goal wakes the guard just as damage does, so a
                    // player walking into range starts the activation without attacking.
                    startWakingUp();
                }
                // Không xử lý logic khác

            } else if (currentState == 2) {
                // === TRẠNG THÁI 2: ACTIVATING (ĐANG TỈNH) ===

                if (--wakeUpTimer <= 0) {
                    // The counter is decremented before the test, so starting from 150 the guard
                    // becomes active on the 150th tick of state 2, and then has 1000 ticks before
                    // it may sleep again.
                    setInactiveState(0); // Chuyển sang Active
                    sleepCooldownTimer = 1000;
                }
                // Logic Navigation đã bị chặn ở Block trên, nên nó sẽ đứng yên ở đây.

            } else if (currentState == 0) {
                // === TRẠNG THÁI 0: ACTIVE (HOẠT ĐỘNG) ===

                // Kiểm tra logic Sleep Type
                if (patrolType == 2) {
                    // The countdown runs only while the guard has no target; any target resets it
                    // to 1000. Example: a target lost at tick 5000 puts the guard back to sleep
                    // around tick 6000 if no new target appears meanwhile.
                    if (this.getTarget() == null) {
                        if (--sleepCooldownTimer <= 0) {
                            setInactiveState(1); // Cập nhật Entity Data -> Animation tự chạy "Inactive"
                        }
                    } else {
                        sleepCooldownTimer = 1000;
                    }
                }
            }
        }
    }

    /**
     * Builds a 78-tick combo: two short forward steps at ticks 19 to 23 and 31 to 37, a leap
     * toward the target from tick 46 for 10 ticks, and three hits at ticks 29, 38 and 55 dealing
     * 8, 8 and 18. The third hit falls on the last leap tick, together with the ground cloud
     * bursts at 55 to 57 and the explosion sound at 55.
     */
    private static CombatAction.CombatActionParameters createRuinGuardPunchAndJumpParams() {
        String actionNameForLogging = "RuinGuardPunchAndJump";
        String animationName = "ruinguard.animation.punchandjump";
        int totalActionDurationTicks = 78;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        //>> Bước ngắn về phía trước
        movements.add(new CombatAction.MovementSegmentConfig(19, 5,CombatAction.MovementType.CONTINUOUS_DIRECTED_VELOCITY, 0.20f,false, 0.0f, 0.0f,null,false, false));

        //>> Bước ngắn về phía trước
        movements.add(new CombatAction.MovementSegmentConfig(31, 7,CombatAction.MovementType.CONTINUOUS_DIRECTED_VELOCITY, 0.30f, false,0.0f, 0.0f,null,false, false));

        //>> Leap nhảy lên
        int leapStartTick = 46; int leapDurationTicks = 10;
        movements.add(new CombatAction.MovementSegmentConfig(leapStartTick, leapDurationTicks, CombatAction.MovementType.LEAP_TOWARDS_TARGET, 0.90f, false,
                0.6f,1.4f, null, false,false));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        // Hit 1: Radius 3
        damages.add(new CombatAction.DamageEventConfig(
                29, 8.00f,
                3.0f,
                new Vec3(0, 1.0, 2.0),
                0.6f,
                0.2f,
                ParticleTypes.EXPLOSION,    5,
                0.5f, 0.1f,
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE,1.5f, 0.5f
        ));
        // Hit 2: Radius 4
        damages.add(new CombatAction.DamageEventConfig(
                38, 8.00f,
                4.0f,
                new Vec3(0, 0.5, 2.0),
                1.0f,
                0.2f,
                ParticleTypes.EXPLOSION,     5,
                0.5f, 0.1f,
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE,1.8f, 0.7f
        ));
        // Hit 3: Radius 5
        damages.add(new CombatAction.DamageEventConfig(
                55, 18.0f,
                5.0f,
                new Vec3(0, 0.5, 0.0),
                1.2f,
                0.5f,
                ParticleTypes.EXPLOSION,     1,
                1.0f, 0.1f,
                SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.HOSTILE,1.4f, 0.8f
        ));

        // Tick 15 puts a gust and a cloud puff at the same raised offset; ticks 55 to 57 spread
        // three wide rings of 50 cloud particles each at ground level.
        List<CombatAction.TimedParticleEventConfig> timedParticles = List.of(
                new CombatAction.TimedParticleEventConfig(15, ParticleTypes.GUST,   1,new Vec3(0,3.10,1.60), 0, 0, 0, 0),
                new CombatAction.TimedParticleEventConfig(15, ParticleTypes.CLOUD,  15,new Vec3(0,3.10,1.60), 0.4, 0.4, 0.4, 0.1),
                new CombatAction.TimedParticleEventConfig(55, ParticleTypes.CLOUD, 50, new Vec3(0, 0.1, 0), 1.5, 0.2, 1.5, 0.1),
                new CombatAction.TimedParticleEventConfig(56, ParticleTypes.CLOUD, 50, new Vec3(0, 0.1, 0), 1.5, 0.2, 1.5, 0.1),
                new CombatAction.TimedParticleEventConfig(57, ParticleTypes.CLOUD, 50, new Vec3(0, 0.1, 0), 1.5, 0.2, 1.5, 0.1)
        );

        // BLAZE_HURT repeats on every tick from 8 to 15, with an explosion layered at tick 14; the
        // sweep sounds at 29 and 37 coincide with or just precede the hits at 29 and 38.
        List<CombatAction.TimedSoundEventConfig> timedSounds = List.of(
                new CombatAction.TimedSoundEventConfig(8, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(9, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(10, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(11, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(12, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(13, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(14, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(15, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.3f, 1.0f),
                new CombatAction.TimedSoundEventConfig(14, SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.HOSTILE, 0.6f, 0.5f),
                new CombatAction.TimedSoundEventConfig(22, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.4f, 0.7f),
                new CombatAction.TimedSoundEventConfig(29, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.8f, 0.05f),
                new CombatAction.TimedSoundEventConfig(37, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.8f, 0.05f),
                new CombatAction.TimedSoundEventConfig(40, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.4f, 0.7f),
                new CombatAction.TimedSoundEventConfig(42, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.4f, 0.7f),
                new CombatAction.TimedSoundEventConfig(46, SoundEvents.BREEZE_JUMP, SoundSource.HOSTILE, 1.0f, 0.4f),
                new CombatAction.TimedSoundEventConfig(55, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 1.6f, 0.5f),
                new CombatAction.TimedSoundEventConfig(55, SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.HOSTILE, 1.2f, 0.6f)
        );

        boolean continuouslyFaceTarget = false;

        // The facing window from 0 to 46 ends on the tick the leap starts, while
        // continuouslyFaceTarget stays false.
        return new CombatAction.CombatActionParameters(
                actionNameForLogging,
                animationName,
                totalActionDurationTicks,
                movements,
                damages,
                timedParticles,
                timedSounds,
                continuouslyFaceTarget,
                List.of(new CombatAction.FacingWindow(0, 46)),
                false
        );
    }

    /**
     * Builds a 40-tick stomp: a 4-tick forward push from tick 11, one hit at tick 13 for 15 damage
     * in radius 2 during that push, and from tick 22 a 5-tick navigate segment with the value
     * -0.2. It uses the shorter parameter form without facing windows and sets
     * continuouslyFaceTarget.
     */
    private static CombatAction.CombatActionParameters createRuinGuardStompParams() {
        String actionNameForLogging = "RuinGuardStomp";
        String animationName = "ruinguard.animation.stomp";
        int totalActionDurationTicks = 40;
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        movements.add(new CombatAction.MovementSegmentConfig(
                11,   4,
                CombatAction.MovementType.CONTINUOUS_DIRECTED_VELOCITY,
                0.4f,
                false, 0.0f, 0.1f, null, false, false
        ));
        movements.add(new CombatAction.MovementSegmentConfig(
                22,   5,
                CombatAction.MovementType.NAVIGATE_TO_TARGET,
                -0.2f,
                false, 0.0f, 0, null, false, false
        ));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        damages.add(new CombatAction.DamageEventConfig(
                13,
                15.0f,
                2.0f,
                new Vec3(0, 0.5, 1.0),
                0.3f,
                0.5f,
                ParticleTypes.EXPLOSION,     8,
                0.6f, 0.1f,
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.0f, 0.8f
        ));

        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        timedSounds.add(new CombatAction.TimedSoundEventConfig(13, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 1.2f, 0.5f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(32, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.2f, 0.8f));

        boolean continuouslyFaceTarget = true;

        // Passes an empty list rather than null when there are no particle events.
        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();

        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks, movements, damages, timedParticles, timedSounds, continuouslyFaceTarget
        );
    }

    /**
     * Builds a 200-tick spin: one movement segment from tick 10 lasting 110 ticks, plus loops that
     * place timed events between ticks 15 and 110. Its animation name is the one basePredicate and
     * upperBodyPredicate single out for layering and instant transitions.
     */
    private static CombatAction.CombatActionParameters createRuinGuardSpinParams() {
        String actionNameForLogging = "RuinGuardSpin";
        String animationName = "ruinguard.animation.spin";
        int totalActionDurationTicks = 200;
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int spinStart = 10, spinDuration = 110;

        movements.add(new CombatAction.MovementSegmentConfig(
                spinStart, spinDuration, CombatAction.MovementType.CONTINUOUS_DIRECTED_VELOCITY,
                0.25f, false, 0.0f, 0.04f, null, false, true
        ));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        int damageStartTick = 15, damageEndTick = 110, damageInterval = 5;
        // Every 5 ticks from 15 to 110 inclusive gives (110 - 15) / 5 + 1 = 20 hit events of 5
        // damage in radius 4, so up to 100 damage over the whole spin.
        for (int i = damageStartTick; i <= damageEndTick; i += damageInterval) {
            damages.add(new CombatAction.DamageEventConfig(
                    i, 5.0f, 4.0f,
                    new Vec3(0, 0.5, 0),
                    0.2f, 0.3f,
                    ParticleTypes.EXPLOSION, 1,
                    0.5f, 0.1f,
                    SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.0f, 0.8f
            ));
        }

        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        // Steps of 20 give ash bursts at 15, 35, 55, 75 and 95; 115 is past the end tick.
        for (int i = damageStartTick; i <= damageEndTick; i += 20) {
            timedParticles.add(new CombatAction.TimedParticleEventConfig(i, ParticleTypes.ASH, 12, new Vec3(0, 0.1, 0), 1.5, 0.4, 1.5, 0.1));
        }

        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        // Steps of 10 give ten wind sounds, at 15 through 105.
        for (int i = damageStartTick; i <= damageEndTick; i += 10) {
            timedSounds.add(new CombatAction.TimedSoundEventConfig(i, SoundEvents.BREEZE_IDLE_AIR, SoundSource.HOSTILE, 1.0f, 0.2f));
        }

        boolean continuouslyFaceTarget = false;
        boolean requiresImmediateFinish = false;

        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks,
                movements, damages, timedParticles, timedSounds, continuouslyFaceTarget, requiresImmediateFinish
        );
    }

    /**
     * Builds a 70-tick stomp-and-clap: a lunge from tick 11 with a 12-damage hit at 13, a navigate
     * segment toward the target from 18 for 7 ticks, the clap hit at 37 for 19 damage with a
     * larger forward offset, and a short negative push from 55.
     */
    private static CombatAction.CombatActionParameters createRuinGuardStompAndClapParams() {
        String actionNameForLogging = "RuinGuardStompAndClap";
        String animationName = "ruinguard.animation.stompandclap";
        int totalActionDurationTicks = 70;
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();

        movements.add(new CombatAction.MovementSegmentConfig(18,   7,CombatAction.MovementType.NAVIGATE_TO_TARGET, 0.80f, false, 0.0f, 0.0f, null, false, false));
        movements.add(new CombatAction.MovementSegmentConfig(11,   4,CombatAction.MovementType.CONTINUOUS_DIRECTED_VELOCITY,  0.4f,  false, 0.0f, 0.1f, null, false, false));
        movements.add(new CombatAction.MovementSegmentConfig(55,   3,CombatAction.MovementType.CONTINUOUS_DIRECTED_VELOCITY,  -0.2f, false, -0.1f, -0.1f, null, false, false));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        damages.add(new CombatAction.DamageEventConfig(13, 12.0f, 2.0f,new Vec3(0, 0.5, 1.0), 0.1f, 0.5f, ParticleTypes.EXPLOSION, 8,0.6f, 0.1f,SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE,1.0f, 0.8f));
        damages.add(new CombatAction.DamageEventConfig(37, 19.0f, 2.0f,new Vec3(0, 1.0, 3.0), 2.0f, 0.1f, ParticleTypes.EXPLOSION, 8,0.6f, 0.1f,SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE,1.0f, 0.8f));

        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        timedSounds.add(new CombatAction.TimedSoundEventConfig(13, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 1.2f, 0.5f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(26, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.2f, 0.8f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(60, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.2f, 0.8f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(57, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.2f, 0.8f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(37, SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.HOSTILE, 1.0f, 0.8f));
        // Âm thanh ngọn lửa bùng lên
        timedSounds.add(new CombatAction.TimedSoundEventConfig(32, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8f, 1.2f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(33, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8f, 1.2f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(34, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8f, 1.2f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(35, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8f, 1.2f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(24, SoundEvents.BREEZE_INHALE, SoundSource.HOSTILE, 0.8f, 0.5f));
        boolean continuouslyFaceTarget = true;

        // Mirrored pairs: each tick from 32 to 35 puts one flame at +x and one at -x, moving
        // outward from 2.8 to 4.2 and down from 3.5 to 2.2, on the same ticks as the FIRECHARGE
        // sounds and just before the clap hit at 37.
        List<CombatAction.TimedParticleEventConfig> timedParticles = List.of(
                // --- Hiệu ứng ở cánh tay (Lửa) ---
                // Lần vung tay thứ nhất
                new CombatAction.TimedParticleEventConfig(32, ParticleTypes.FLAME, 1, new Vec3(2.8, 3.5, -0.5), 0, 0, 0, 0), // Tay phải
                new CombatAction.TimedParticleEventConfig(32, ParticleTypes.FLAME, 1, new Vec3(-2.8, 3.5, -0.5), 0, 0, 0, 0), // Tay trái

                // Lần vung tay thứ hai
                new CombatAction.TimedParticleEventConfig(33, ParticleTypes.FLAME, 1, new Vec3(3.4, 3.2, 0.0), 0, 0, 0, 0), // Tay phải
                new CombatAction.TimedParticleEventConfig(33, ParticleTypes.FLAME, 1, new Vec3(-3.4, 3.2, 0.0), 0, 0, 0, 0), // Tay trái

                // Lần vung tay thứ ba
                new CombatAction.TimedParticleEventConfig(34, ParticleTypes.FLAME, 1, new Vec3(3.8, 2.5, 0.5), 0, 0, 0, 0), // Tay phải
                new CombatAction.TimedParticleEventConfig(34, ParticleTypes.FLAME, 1, new Vec3(-3.8, 2.5, 0.5), 0, 0, 0, 0), // Tay trái

                // Lần vung tay thứ tư
                new CombatAction.TimedParticleEventConfig(35, ParticleTypes.FLAME, 1, new Vec3(4.2, 2.2, 1.0), 0, 0, 0, 0), // Tay phải
                new CombatAction.TimedParticleEventConfig(35, ParticleTypes.FLAME, 1, new Vec3(-4.2, 2.2, 1.0), 0, 0, 0, 0)  // Tay trái
        );

        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks, movements, damages, timedParticles, timedSounds, continuouslyFaceTarget
        );
    }

    /**
     * Lower numbers win. Both patrol goals share priority 4, but each canUse checks the patrol
     * type, so at most one of them runs and a sleeper runs neither; both patrol goals also stop as
     * soon as a target exists.
     */
    @Override
    protected void registerSpecificGoals() {
        this.goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));
        // Goal tấn công (ưu tiên cao nhất)
        this.goalSelector.addGoal(1, createAttackGoal());

        // Goal tuần tra / đứng đợi
        this.goalSelector.addGoal(4, new RuinGuardWanderGoal(this, 1.0D, 1000));
        this.goalSelector.addGoal(4, new RuinGuardStationaryOrbitGoal(this, 1.0D));

        // Goal tìm mục tiêu
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));

        // The false argument is mustSee, so players, villagers, raiders and iron golems within
        // follow range are targeted without line of sight.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, false));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Villager.class, false));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Raider.class, false));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, IronGolem.class, false));
    }

    /**
     * RuinGuardWanderGoal multiplies its own speed by this value, so the patrol moves at 1.0 ×
     * 1.0.
     */
    @Override
    public double getNavigationSpeedMultiplier() {
        return 1.0D;
    }

    @Override
    protected Goal createAttackGoal() {
        return new RuinGuardAttackGoal(this);
    }


    /**
     * Four controllers: base (10-tick transitions) for walk, idle, sleep and activation;
     * instant_state (no transition) for the aggro cue; upper_body (5 ticks) for attack actions;
     * and hit_controller, kept in a field. The footstep handler plays a quiet sound on the client
     * for keyframe instructions containing "footstep", only while not attacking and active, in
     * place of the vanilla step sound muted in playStepSound.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        AnimationController<RuinGuardEntity> baseController = new AnimationController<>(this, "base_controller", 10, this::basePredicate);
        baseController.setCustomInstructionKeyframeHandler(event -> {
            // Chỉ chạy khi không tấn công và không bị Inactive
            if (!this.isAttackingGeckoLib() && this.getInactiveState() <= 0) {
                String instruction = event.getKeyframeData().getInstructions();
                if (instruction.contains("footstep")) {
                    if (this.level().isClientSide()) {
                        this.level().playLocalSound(this.getX(), this.getY(), this.getZ(), SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.2f, 0.7f, false);
                    }
                }
            }
        });
        controllerRegistrar.add(baseController);

        AnimationController<RuinGuardEntity> instantStateController = new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);

        AnimationController<RuinGuardEntity> upperBodyController = new AnimationController<>(this, "upper_body_controller", 5, this::upperBodyPredicate);
        controllerRegistrar.add(upperBodyController);
        // Its predicate keeps the controller running at all times; the other predicates test its
        // state through this field.
        this.hitAnimationController = new AnimationController<>(this, "hit_controller", 0, event -> PlayState.CONTINUE);
        controllerRegistrar.add(this.hitAnimationController);
    }

    /**
     * Plays the aggro animation once while isShowingAggroIndicator is true; otherwise clears the
     * controller and stops it.
     */
    private PlayState instantStatePredicate(AnimationState<RuinGuardEntity> event) {
        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("ruinguard.animation.aggro");
        AnimationController<RuinGuardEntity> controller = event.getController();
        RuinGuardEntity entity = event.getAnimatable();
        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            return PlayState.CONTINUE;
        } else {
            controller.setAnimation(null);
            return PlayState.STOP;
        }
    }


    /**
     * Checks in priority order: asleep loops inactive, waking plays activate, a running hit
     * animation or a non-spin attack clears the base layer, and otherwise walk or idle plays.
     * Leaving the spin out of the attack check keeps the legs walking or idling under the spin.
     */
    private PlayState basePredicate(AnimationState<RuinGuardEntity> event) {
        RuinGuardEntity entity = event.getAnimatable();
        AnimationController<?> controller = event.getController();

        if (entity.getInactiveState() == 1) {
            controller.setAnimation(RawAnimation.begin().thenLoop("ruinguard.animation.inactive"));
            return PlayState.CONTINUE;
        }

        if (entity.getInactiveState() == 2) {
            controller.setAnimation(RawAnimation.begin().thenPlay("ruinguard.animation.activate"));
            return PlayState.CONTINUE;
        }

        if (hitAnimationController != null && hitAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            if (controller.getCurrentAnimation() != null) controller.setAnimation(null);
            return PlayState.CONTINUE;
        }

        // The spin is the one action that keeps the base layer playing; every other attack clears
        // it.
        boolean isSpinning = "ruinguard.animation.spin".equals(entity.getCurrentActionAnimationName());

        if (entity.isAttackingGeckoLib() && !isSpinning) {
            if (controller.getCurrentAnimation() != null) controller.setAnimation(null);
            return PlayState.CONTINUE;
        }

        RawAnimation walkAnim = RawAnimation.begin().thenLoop("ruinguard.animation.walk");
        RawAnimation idleAnim = RawAnimation.begin().thenLoop("ruinguard.animation.idle");

        // A loop is restarted only when the controller holds another animation or has stopped, so
        // a running walk or idle loop is not reset on every frame.
        if (event.isMoving()) {
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("ruinguard.animation.walk")
                    || controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(walkAnim);
            }
        } else {
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals("ruinguard.animation.idle")
                    || controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(idleAnim);
            }
        }
        return PlayState.CONTINUE;
    }

    /**
     * Stops while asleep or waking and yields to a running hit animation. While attacking with a
     * non-empty action name it plays that animation once, with no transition for the spin and 5
     * ticks otherwise; without both it clears itself, cutting the spin off with no transition.
     */
    private PlayState upperBodyPredicate(AnimationState<RuinGuardEntity> event) {
        RuinGuardEntity entity = event.getAnimatable();
        AnimationController<?> controller = event.getController();

        if (entity.getInactiveState() > 0) {
            controller.setAnimation(null);
            return PlayState.STOP;
        }

        String currentActualActionAnim = entity.getCurrentActionAnimationName();

        if (hitAnimationController != null && hitAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            if (controller.getCurrentAnimation() != null) controller.setAnimation(null);
            return PlayState.CONTINUE;
        }

        // Both the attack flag and a non-empty action name are required;
        // stopCurrentActionAnimation clears both, and either one missing ends the attack layer.
        if (entity.isAttackingGeckoLib() && currentActualActionAnim != null && !currentActualActionAnim.isEmpty()) {
            if ("ruinguard.animation.spin".equals(currentActualActionAnim)) {
                controller.transitionLength(0);
            } else {
                controller.transitionLength(5);
            }
            controller.setAnimation(RawAnimation.begin().thenPlay(currentActualActionAnim));
            return PlayState.CONTINUE;
        } else {
            if (controller.getCurrentAnimation() != null) {
                if ("ruinguard.animation.spin".equals(controller.getCurrentAnimation().animation().name())) {
                    controller.transitionLength(0);
                }
                controller.setAnimation(null);
            }
            return PlayState.STOP;
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Anchor coordinates are written only when an anchor exists; the orbit angle is always
     * written, so a reloaded orbiter continues from the same angle.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag pCompound) {
        super.addAdditionalSaveData(pCompound);
        pCompound.putBoolean("HasChosenPatrolType", this.hasChosenPatrolType);
        pCompound.putInt("PatrolType", this.patrolType);
        pCompound.putInt("InactiveState", getInactiveState());
        pCompound.putInt("SleepCooldown", this.sleepCooldownTimer);
        pCompound.putInt("WakeUpTimer", this.wakeUpTimer);

        if (this.anchorPoint != null) {
            pCompound.putInt("AnchorX", this.anchorPoint.getX());
            pCompound.putInt("AnchorY", this.anchorPoint.getY());
            pCompound.putInt("AnchorZ", this.anchorPoint.getZ());
        }
        pCompound.putFloat("OrbitAngle", this.orbitAngle);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag pCompound) {
        super.readAdditionalSaveData(pCompound);
        // Nothing is restored unless HasChosenPatrolType is present; otherwise the fields keep
        // their defaults and the next server tick rolls a new patrol type. Missing keys read as 0
        // from CompoundTag, so a missing InactiveState means active.
        if (pCompound.contains("HasChosenPatrolType")) {
            this.hasChosenPatrolType = pCompound.getBoolean("HasChosenPatrolType");

            // Tương thích ngược với dữ liệu cũ dùng IsStationaryGuard
            if (pCompound.contains("IsStationaryGuard")) {
                // true maps to the orbit type 1 and false to the wander type 0.
                this.patrolType = pCompound.getBoolean("IsStationaryGuard") ? 1 : 0;
            } else {
                this.patrolType = pCompound.getInt("PatrolType");
            }

            // Goes through synced data, so clients tracking the loaded guard see the right sleep
            // or wake animation.
            setInactiveState(pCompound.getInt("InactiveState"));
            this.sleepCooldownTimer = pCompound.getInt("SleepCooldown");
            this.wakeUpTimer = pCompound.getInt("WakeUpTimer");

            // With no saved anchor it stays null, which keeps the orbit goal from starting for
            // this guard.
            if (pCompound.contains("AnchorX")) {
                this.anchorPoint = new BlockPos(
                        pCompound.getInt("AnchorX"),
                        pCompound.getInt("AnchorY"),
                        pCompound.getInt("AnchorZ")
                );
            }
            this.orbitAngle = pCompound.getFloat("OrbitAngle");
        }
    }

    public boolean isStationaryGuard() { return this.isStationaryGuard; }
    public BlockPos getAnchorPoint() { return this.anchorPoint; }

    /**
     * Long-range patrol for type 0: a first leg to a random point 46.2 to 70 blocks away fixes a
     * heading, then up to 29 more legs each aim 70 blocks further along that heading from the last
     * reached point. The patrol ends after leg 30, on a target, or when the leg state is lost, and
     * then waits a cooldown of hundreds of idle checks before canUse plans another.
     */
    private static class RuinGuardWanderGoal extends Goal {
        protected final RuinGuardEntity mob;
        private final double speedMultiplier;
        private final int executionInterval;
        /**
         * Counted down only inside canUse, once per call that finds the guard idle without a
         * target, so it measures idle checks rather than elapsed time.
         */
        private int generalCooldown;

        @Nullable private Vec3 currentLegTargetPos;
        @Nullable private Vec3 overallPatrolDirection;
        @Nullable private Vec3 lastLegActualEndPoint;
        /**
         * 0 means no patrol is running; 1 to 30 is the leg in progress. canUse refuses while it is
         * non-zero and canContinueToUse keeps going while it is non-zero.
         */
        private int currentLegNumber;

        private static final int TOTAL_PATROL_LEGS = 30;
        private static final int PATROL_INITIAL_LEG_HORIZONTAL_RADIUS = 70;
        private static final int PATROL_INITIAL_LEG_VERTICAL_RADIUS = 10;
        private static final double MIN_INITIAL_LEG_FACTOR = 0.66;
        private static final int PATROL_SUBSEQUENT_LEG_DISTANCE = 70;
        private static final int SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS = 25;
        private static final int SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS = 8;
        /**
         * Angle limits passed to getPosTowards; the retry settings widen both the search radius,
         * from 25 to 35, and this angle.
         */
        private static final double SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION = 0.8975979010256552;
        private static final int RETRY_SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS = 35;
        private static final double RETRY_SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION = 1.2566370614359172;

        /**
         * The interval is clamped to at least 1 and sets the cooldown ranges in start and stop;
         * the MOVE and LOOK flags keep other goals that use those flags from running alongside it.
         */
        public RuinGuardWanderGoal(RuinGuardEntity mob, double speedMultiplier, int executionIntervalTicks) {
            this.mob = mob;
            this.speedMultiplier = speedMultiplier;
            this.executionInterval = Math.max(1, executionIntervalTicks);
            this.generalCooldown = 0;
            this.currentLegNumber = 0;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Runs only for type 0 with no patrol in progress, no target and an idle navigator. A
         * missing or too-close first point costs a 20-call cooldown; a good one is stored with the
         * current position as the start for start().
         */
        @Override
        public boolean canUse() {
            if (mob.getPatrolType() != 0) return false;
            if (this.currentLegNumber != 0) {
                return false;
            }
            if (this.mob.getTarget() == null && this.mob.getNavigation().isDone()) {
                if (this.generalCooldown > 0) {
                    this.generalCooldown--;
                    return false;
                }
                Vec3 randomPosForLeg1 = DefaultRandomPos.getPos(mob,
                        PATROL_INITIAL_LEG_HORIZONTAL_RADIUS,
                        PATROL_INITIAL_LEG_VERTICAL_RADIUS);
                if (randomPosForLeg1 == null) {
                    this.generalCooldown = 20;
                    return false;
                }
                // (70 * 0.66)^2
                double minDistanceSq = 2134.44;
                // The square root of 2134.44 is about 46.2 blocks, so a point 30 blocks off gives
                // 900 < 2134.44 and is rejected, keeping the first leg long enough to set a
                // heading.
                if (this.mob.position().distanceToSqr(randomPosForLeg1) < minDistanceSq) {
                    this.generalCooldown = 20;
                    return false;
                }
                this.currentLegTargetPos = randomPosForLeg1;
                this.lastLegActualEndPoint = this.mob.position();
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            return this.mob.getTarget() == null && this.currentLegNumber != 0;
        }

        /**
         * Turns the stored first point into leg 1 and a unit heading from the start. A start that
         * cannot path calls stop, whose long cooldown is then replaced by 1000 / 3 + nextInt(333),
         * so 333 to 665 idle checks.
         */
        @Override
        public void start() {
            if (this.currentLegTargetPos != null && this.lastLegActualEndPoint != null) {
                this.currentLegNumber = 1;
                this.overallPatrolDirection = this.currentLegTargetPos.subtract(this.lastLegActualEndPoint).normalize();
                // normalize yields the zero vector when the point sits on the start, so the
                // guard's look direction becomes the heading instead.
                if (this.overallPatrolDirection.equals(Vec3.ZERO)) {
                    this.overallPatrolDirection = this.mob.getLookAngle();
                }
                double actualSpeed = this.speedMultiplier * this.mob.getNavigationSpeedMultiplier();
                if (!this.mob.getNavigation().moveTo(this.currentLegTargetPos.x, this.currentLegTargetPos.y, this.currentLegTargetPos.z, actualSpeed)) {
                    this.stop();
                    this.generalCooldown = this.executionInterval / 3 + this.mob.getRandom().nextInt(this.executionInterval / 3);
                }
            } else {
                // Leg 0 makes canContinueToUse false, so the selector ends the goal at once.
                this.currentLegNumber = 0;
            }
        }

        /**
         * A leg counts as done when the navigator is idle or the guard is within 2.5 blocks (6.25
         * squared). The next leg is then aimed at lastLegActualEndPoint plus 70 blocks along the
         * heading. A failed search still advances the leg number and leaves currentLegTargetPos
         * null, which the next tick treats as done, so failures use up legs one per tick until the
         * count reaches 30.
         */
        @Override
        public void tick() {
            if (this.currentLegNumber == 0 || this.overallPatrolDirection == null || this.lastLegActualEndPoint == null) {
                this.stop();
                return;
            }

            if (this.currentLegTargetPos != null) {
                this.mob.getLookControl().setLookAt(this.currentLegTargetPos.x, this.currentLegTargetPos.y + this.mob.getEyeHeight(), this.currentLegTargetPos.z, 10.0F, this.mob.getMaxHeadXRot());
            }

            boolean currentLegSegmentMovementDone = false;
            if (this.currentLegTargetPos == null) {
                currentLegSegmentMovementDone = true;
            } else if (this.mob.getNavigation().isDone()) {
                currentLegSegmentMovementDone = true;
            } else if (this.mob.position().distanceToSqr(this.currentLegTargetPos) < (2.5D * 2.5D)) {
                currentLegSegmentMovementDone = true;
                this.mob.getNavigation().stop();
            }

            if (currentLegSegmentMovementDone) {
                // With a null target the end point stays where the last reached leg ended, so
                // later retries aim from the same base.
                if (this.currentLegTargetPos != null && (this.mob.getNavigation().isDone() || this.mob.position().distanceToSqr(this.currentLegTargetPos) < (2.5D * 2.5D))) {
                    this.lastLegActualEndPoint = this.currentLegTargetPos;
                }

                // Finishing leg 30 ends the patrol through stop, which starts the long cooldown.
                if (this.currentLegNumber < TOTAL_PATROL_LEGS) {
                    int legToSetUp = this.currentLegNumber + 1;
                    Vec3 desiredNextPoint = this.lastLegActualEndPoint.add(this.overallPatrolDirection.scale(PATROL_SUBSEQUENT_LEG_DISTANCE));
                    Vec3 foundTargetForNextLeg = findPathablePointForLeg(desiredNextPoint);

                    this.currentLegNumber = legToSetUp;
                    if (foundTargetForNextLeg != null) {
                        this.currentLegTargetPos = foundTargetForNextLeg;
                        double actualSpeed = this.speedMultiplier * this.mob.getNavigationSpeedMultiplier();
                        if (!this.mob.getNavigation().moveTo(this.currentLegTargetPos.x, this.currentLegTargetPos.y, this.currentLegTargetPos.z, actualSpeed)) {
                            this.currentLegTargetPos = null;
                            this.mob.getNavigation().stop();
                        }
                    } else {
                        this.currentLegTargetPos = null;
                        this.mob.getNavigation().stop();
                    }
                } else {
                    this.stop();
                }
            }
        }

        /**
         * Runs up to three searches from the guard: toward the full 70-block point within 25
         * blocks and the narrow angle, then within 35 blocks and the wider angle, then toward a
         * point only 70 × 0.33 = 23.1 blocks ahead with the wider settings. Returns null if all
         * three fail.
         */
        @Nullable
        private Vec3 findPathablePointForLeg(Vec3 desiredPoint) {
            Vec3 target = DefaultRandomPos.getPosTowards(this.mob, SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS, SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS, desiredPoint, SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION);
            if (target == null) {
                target = DefaultRandomPos.getPosTowards(this.mob, RETRY_SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS, SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS, desiredPoint, RETRY_SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION);
            }
            if (target == null && this.lastLegActualEndPoint != null && this.overallPatrolDirection != null) {
                Vec3 shorterDesiredNextPoint = this.lastLegActualEndPoint.add(this.overallPatrolDirection.scale(PATROL_SUBSEQUENT_LEG_DISTANCE * 0.33));
                target = DefaultRandomPos.getPosTowards(this.mob, RETRY_SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS, SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS, shorterDesiredNextPoint, RETRY_SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION);
            }
            return target;
        }

        @Override
        public void stop() {
            this.mob.getNavigation().stop();
            // Every end of a running patrol, including losing the leg state or gaining a target,
            // resets the patrol and applies the long cooldown. A stop with no patrol running, such
            // as the selector's call after start() found no path, keeps the cooldown already set.
            if (this.currentLegNumber != 0) this.generalCooldown = this.executionInterval / 2 + this.mob.getRandom().nextInt(this.executionInterval / 2);
            // Clearing the leg state lets canUse plan a fresh first leg once the cooldown runs
            // out; with the interval of 1000 that cooldown is 500 to 999 idle checks.
            this.currentLegTargetPos = null;
            this.overallPatrolDirection = null;
            this.lastLegActualEndPoint = null;
            this.currentLegNumber = 0;
        }
    }

    /**
     * Footstep sounds come from the footstep keyframe handler in registerControllers instead.
     */
    protected void playStepSound(BlockPos pPos, BlockState pBlock) {
        // Do nothing to mute vanilla walking sounds
    }

    // --- XỬ LÝ PHÁ HỦY CÂY (Destroy leaves) ---
    @Override
    public void aiStep() {
        // Runs after the normal AI step: on a tick where the guard hit something horizontally or
        // vertically, every leaves block within its box grown by 0.2 is broken with drops and
        // credited to the guard, clearing the foliage that the zero leaves malus lets the
        // pathfinder route through.
        super.aiStep();
        // Chỉ chạy trên Server và khi bật Mob Griefing
        if (!this.level().isClientSide() && this.level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            if (this.horizontalCollision || this.verticalCollision) {
                boolean smashedLeaves = false;
                // The 0.2 margin reaches blocks the box is pressed against but does not overlap,
                // which are the ones that stopped the movement.
                AABB aabb = this.getBoundingBox().inflate(0.2D);
                for (BlockPos blockpos : BlockPos.betweenClosed(
                        Mth.floor(aabb.minX), Mth.floor(aabb.minY), Mth.floor(aabb.minZ),
                        Mth.floor(aabb.maxX), Mth.floor(aabb.maxY), Mth.floor(aabb.maxZ))) {
                    BlockState blockstate = this.level().getBlockState(blockpos);
                    if (blockstate.is(BlockTags.LEAVES)) {
                        smashedLeaves = this.level().destroyBlock(blockpos, true, this) || smashedLeaves;
                    }
                }
            }
        }
    }

    /**
     * Orbit patrol for type 1: walks the guard from waypoint to waypoint on a ring 15 to 30 blocks
     * around its anchor, stepping the guard's orbitAngle by 45° per waypoint, for as long as it
     * has no target.
     */
    private static class RuinGuardStationaryOrbitGoal extends Goal {
        private final RuinGuardEntity mob;
        private final double speedModifier;
        private Vec3 targetPos;

        private static final double ORBIT_RADIUS = 15.0;
        private static final float ANGLE_INCREMENT = (float)(Math.PI * 2.0 / 8.0);
        private static final int VERTICAL_SEARCH_RANGE = 8;

        public RuinGuardStationaryOrbitGoal(RuinGuardEntity mob, double speedModifier) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Finding a waypoint is part of canUse, so the goal starts only when one exists; start
         * then walks to the targetPos this call stored.
         */
        @Override
        public boolean canUse() {
            // Yêu cầu quan trọng nhất: KHÔNG ĐƯỢC CÓ MỤC TIÊU VÀ ĐÚNG LOẠI ĐỨNG ĐỢI
            if (mob.getPatrolType() == 1 && this.mob.getTarget() == null && this.mob.getAnchorPoint() != null) {
                return calculateNextWaypoint();
            }
            return false;
        }

        @Override
        public void start() {
            this.mob.getNavigation().moveTo(this.targetPos.x, this.targetPos.y, this.targetPos.z, this.speedModifier);
        }

        /**
         * Does not depend on a waypoint being found; after a failed search in tick the old target
         * is kept and the search repeats on each later tick.
         */
        @Override
        public boolean canContinueToUse() {
            return mob.getPatrolType() == 1 && this.mob.getTarget() == null && this.mob.getAnchorPoint() != null;
        }

        @Override
        public void tick() {
            if (this.targetPos == null) return;
            // 2.5 blocks squared is 6.25.
            boolean reachedWaypoint = this.mob.getNavigation().isDone() || this.mob.position().distanceToSqr(this.targetPos) < (2.5D * 2.5D);
            if (reachedWaypoint) {
                if (calculateNextWaypoint()) {
                    this.mob.getNavigation().moveTo(this.targetPos.x, this.targetPos.y, this.targetPos.z, this.speedModifier);
                }
            }
        }

        @Override
        public void stop() {
            this.mob.getNavigation().stop();
            this.targetPos = null;
        }

        /**
         * Tries up to eight angles, each 45° further on, with a radius drawn in [15, 30). Each
         * column is scanned from 8 above the anchor's y down to 8 below, taking the first spot
         * with a sturdy top face beneath and two clear blocks (air, water, lava or replaceable)
         * above, so the highest standing spot wins. Example: an angle of 0 and radius 20 around
         * anchor (100, 64, 200) give column x 120, z 200, scanned from y 72 to 56. Returning false
         * after eight misses leaves orbitAngle where it began.
         */
        private boolean calculateNextWaypoint() {
            Level level = this.mob.level();
            BlockPos anchor = this.mob.getAnchorPoint();

            for (int i = 0; i < 8; i++) {
                this.mob.orbitAngle += ANGLE_INCREMENT;
                // Wraps after adding, keeping the angle in [0, 2π).
                if (this.mob.orbitAngle >= Math.PI * 2.0) this.mob.orbitAngle -= (float)(Math.PI * 2.0F);

                double dynamicRadius = ORBIT_RADIUS + this.mob.getRandom().nextDouble() * (ORBIT_RADIUS * 1.0);
                // The int cast truncates toward zero, so a computed x of -3.7 becomes -3, not -4.
                int targetX = (int)(anchor.getX() + Math.cos(this.mob.orbitAngle) * dynamicRadius);
                int targetZ = (int)(anchor.getZ() + Math.sin(this.mob.orbitAngle) * dynamicRadius);

                for (int yOffset = VERTICAL_SEARCH_RANGE; yOffset >= -VERTICAL_SEARCH_RANGE; yOffset--) {
                    BlockPos checkPos = new BlockPos(targetX, anchor.getY() + yOffset, targetZ);
                    BlockState floor = level.getBlockState(checkPos.below());

                    if (floor.isFaceSturdy(level, checkPos.below(), Direction.UP)) {
                        BlockState space1 = level.getBlockState(checkPos);
                        BlockState space2 = level.getBlockState(checkPos.above());

                        boolean space1Clear = space1.isAir() || space1.is(Blocks.WATER) || space1.is(Blocks.LAVA) || space1.canBeReplaced();
                        boolean space2Clear = space2.isAir() || space2.is(Blocks.WATER) || space2.is(Blocks.LAVA) || space2.canBeReplaced();

                        if (space1Clear && space2Clear) {
                            // Stands the target on the block centre: x + 0.5, y, z + 0.5.
                            this.targetPos = Vec3.atBottomCenterOf(checkPos);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // The wrapper raises isCheckingPathfinding only around the two overridden calls, so
        // isInWater reports false inside them and routes through water are planned as if over dry
        // ground.
        return new GroundPathNavigation(this, level) {
            @Override
            public void tick() {
                isCheckingPathfinding = true;
                super.tick();
                isCheckingPathfinding = false;
            }

            @Override
            public void recomputePath() {
                isCheckingPathfinding = true;
                super.recomputePath();
                isCheckingPathfinding = false;
            }
        };
    }

    /**
     * Outside those two navigation calls the real water check is returned, so travel still
     * switches to its wading branch.
     */
    @Override
    public boolean isInWater() {
        // Trong lúc pathfinding, giả vờ là nó KHÔNG ở trong nước
        // để pathfinding không tính đến hành vi bơi/nổi
        if (isCheckingPathfinding) {
            return false;
        }
        return super.isInWater();
    }

    @Override
    protected int decreaseAirSupply(int pAir) {
        // Trả về lượng không khí không đổi để không bao giờ bị đuối nước
        return pAir;
    }

    @Override
    public boolean isPushedByFluid() {
        // Quan trọng: Không cho phép dòng chảy của nước đẩy đi
        return false;
    }

    /**
     * For a server-driven guard in water it replaces swimming with wading: steer toward a living
     * target's block, or else the navigator's target, push straight ahead at a reduced speed and
     * apply gravity so the guard sinks and walks along the bottom. Other cases reset the heading
     * counter and use normal travel.
     */
    @Override
    public void travel(Vec3 pTravelVector) {
        if (this.isEffectiveAi() && this.isInWater()) {
            BlockPos destination = null;
            // A living target is preferred over the navigator's goal, so in a fight the guard
            // wades straight at the target rather than along a path.
            if (this.getTarget() != null && this.getTarget().isAlive()) {
                destination = this.getTarget().blockPosition();
            } else if (this.getNavigation().getTargetPos() != null) {
                destination = this.getNavigation().getTargetPos();
            }

            if (destination != null) {
                double dX = (destination.getX() + 0.5) - this.getX();
                double dZ = (destination.getZ() + 0.5) - this.getZ();
                double distSqXZ = dX * dX + dZ * dZ;

                // Within 1.5 blocks horizontally (2.25 squared) the guard stops pushing and halts
                // any path in progress.
                if (distSqXZ < 1.5 * 1.5) {
                    pTravelVector = Vec3.ZERO;
                    if (this.getNavigation().isInProgress()) {
                        this.getNavigation().stop();
                    }
                } else {
                    this.waterNavigationTicks++;

                    // The heading is taken on counter values 1 to 4 and then on 41, 81, 121 and so
                    // on, so between refreshes it is held for 40 ticks.
                    if (this.waterNavigationTicks % 40 == 1 || this.waterNavigationTicks < 5) {
                        // atan2 gives the angle from +x in degrees; subtracting 90 converts it to
                        // yaw, where 0 faces +z. Example: a destination straight along +z gives dX
                        // 0 and dZ > 0, atan2 90°, yaw 0.
                        this.lockedYaw = (float)(Mth.atan2(dZ, dX) * (180.0 / Math.PI)) - 90.0F;
                    }

                    this.setYRot(this.lockedYaw);
                    this.setYBodyRot(this.lockedYaw);
                    this.setYHeadRot(this.lockedYaw);

                    // Forward input of 1 along local z, which moveRelative turns by the locked
                    // yaw.
                    pTravelVector = new Vec3(0.0, 0.0, 1.0);
                }
            } else {
                // Without a destination the AI's own travel vector is used unchanged and the
                // counter resets, so the next destination gets a heading on its first tick.
                this.waterNavigationTicks = 0;
            }

            // --- Friction and speed calculation ---
            float friction = 0.91F;
            if (this.onGround()) {
                friction = this.getBlockStateOn().getBlock().getFriction();
            }
            // Follows the ground acceleration form: 0.16277136 divided by friction cubed, then
            // scaled by 0.06. Example: friction 0.6 cubed is 0.216, giving a factor near 0.754,
            // and a speed of 0.25 yields about 0.0113 per tick. Off the ground the flying speed ×
            // 0.06 is used.
            float speedFactor = 0.16277136F / (friction * friction * friction);
            float waterSpeedMultiplier = 0.06F;
            float speed = this.onGround() ? this.getSpeed() * speedFactor * waterSpeedMultiplier : this.getFlyingSpeed() * waterSpeedMultiplier;

            // --- Movement and gravity simulation ---
            this.moveRelative(speed, pTravelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());

            Vec3 delta = this.getDeltaMovement();
            double gravity = 0.08D;
            double drag = 0.91D;

            double verticalDelta = delta.y;
            if (this.isNoGravity()) {
                verticalDelta = 0.0d;
            } else {
                verticalDelta -= gravity;
            }
            // Gravity 0.08 is subtracted before the 0.98 vertical drag, and horizontal speed is
            // scaled by 0.91. Example: from rest the guard sinks 0.08 × 0.98 = 0.0784 after one
            // tick; a no-gravity guard gets vertical speed 0.
            this.setDeltaMovement(delta.x * drag, verticalDelta * 0.98d, delta.z * drag);

        } else {
            // Không có AI hoặc không ở trong nước: chạy logic bình thường
            this.waterNavigationTicks = 0;
            super.travel(pTravelVector);
        }
    }

}

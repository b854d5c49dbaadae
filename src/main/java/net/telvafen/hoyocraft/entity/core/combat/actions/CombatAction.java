/*
 * CombatAction runs one scripted attack as a timeline measured in ticks since start. start zeroes
 * the counter, clears the set of fired damage events and the locked dash direction, records the
 * entity's gravity flag, plays the animation, marks known entity types as attacking and halts
 * navigation. Each perform call then turns toward the target by facing windows or the continuous
 * flag, applies the first movement segment whose window holds the tick, sets or restores gravity,
 * fires due damage, sound and particle events, and only then advances the counter. stop restores
 * the recorded gravity flag, clears the dash lock and animation, and halts navigation, so start
 * must come before perform and stop after it.
 */
package net.telvafen.hoyocraft.entity.core.combat.actions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.AnemoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.CryoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.DendroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.ElectroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.GeoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.HydroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.PyroSlimeEntity;

/**
 * All execution state lives in instance fields, so one instance can run only one execution at a
 * time; reusing it is fine because start resets that state.
 */
public class CombatAction implements IGenshinAction {
    private final CombatActionParameters params;
    /**
     * Ticks since start. Trigger and segment times are compared with it, and it rises only at the
     * very end of perform, so the first perform after start sees 0.
     */
    private int currentActionTick;
    /**
     * Damage configs already fired in this execution. Records compare by component values, so two
     * identical configs in the list count as one entry and fire once.
     */
    private final Set<DamageEventConfig> dealtDamageEventsInThisExecution;
    /**
     * Returns the live set itself, so a subclass that adds or removes entries changes which events
     * perform will still fire.
     */
    protected Set<DamageEventConfig> getDealtDamageEventsInThisExecution() {
        return this.dealtDamageEventsInThisExecution;
    }

    /**
     * 增强的战斗行为参数定义
     */
    public enum MovementType { NONE, NAVIGATE_TO_TARGET, LEAP_TOWARDS_TARGET, FIXED_DIRECTION_VELOCITY, CONTINUOUS_DIRECTED_VELOCITY }

    /**
     * 移动段定义
     */
    public record MovementSegmentConfig(
            int startTimeTicks,
            int durationTicks,
            MovementType type,
            float speed,
            boolean stopAtTarget,
            float leapVerticalStrength,
            float leapHorizontalMultiplier,
            @Nullable Vec3 fixedVelocity,
            boolean ignoreGravity,
            boolean trackTargetDirection // 是否在连续移动时追踪目标方向
    ) {
        // 提供一个便利构造函数，默认 trackTargetDirection = false
        public MovementSegmentConfig(int startTimeTicks, int durationTicks, MovementType type, float speed, boolean stopAtTarget, float leapVerticalStrength, float leapHorizontalMultiplier, @Nullable Vec3 fixedVelocity, boolean ignoreGravity) {
            // trackTargetDirection defaults to false, which for CONTINUOUS_DIRECTED_VELOCITY
            // selects the static-direction branch of applyMovementSegment.
            this(startTimeTicks, durationTicks, type, speed, stopAtTarget, leapVerticalStrength, leapHorizontalMultiplier, fixedVelocity, ignoreGravity, false);
        }
        // 另一个便利构造函数，默认 ignoreGravity 和 trackTargetDirection = false
        public MovementSegmentConfig(int startTimeTicks, int durationTicks, MovementType type, float speed, boolean stopAtTarget, float leapVerticalStrength, float leapHorizontalMultiplier, @Nullable Vec3 fixedVelocity) {
            // With ignoreGravity false, perform restores the pre-action gravity flag while this
            // segment is active.
            this(startTimeTicks, durationTicks, type, speed, stopAtTarget, leapVerticalStrength, leapHorizontalMultiplier, fixedVelocity, false, false);
        }

        /**
         * 创建一个持续追踪目标的移动段。
         * 实体会始终朝向目标移动。
         * @param startTimeTicks 开始时间。
         * @param durationTicks 持续时间。
         * @param speed 移动速度。
         * @param ignoreGravity 是否忽略重力。
         * @return 配置好的 MovementSegmentConfig。
         */
        public static MovementSegmentConfig createContinuousHomingToTarget(int startTimeTicks, int durationTicks, float speed, boolean ignoreGravity) {
            // trackTargetDirection true makes applyMovementSegment re-aim every tick.
            // leapHorizontalMultiplier is 0 here, so the turn rate falls back to 1.0 and the
            // horizontal direction snaps fully to the target each tick instead of blending.
            return new MovementSegmentConfig(
                    startTimeTicks,
                    durationTicks,
                    MovementType.CONTINUOUS_DIRECTED_VELOCITY,
                    speed,
                    false, // stopAtTarget = false
                    0, 0, // leap params not used
                    null, // 方向每 tick 根据目标计算
                    ignoreGravity,
                    true // trackTargetDirection
            );
        }

        /**
         * 创建一个在动作开始时锁定方向、之后抛物线（如果重力开启）或直线运动的移动段。
         * 实体在动作开始时锁定朝向目标的方向，之后如果重力开启，则受抛物线影响。
         * @param startTimeTicks 开始时间。
         * @param durationTicks 持续时间。
         * @param speed 移动速度。
         * @param ignoreGravity 是否忽略重力。
         * @return 配置好的 MovementSegmentConfig。
         */
        public static MovementSegmentConfig createContinuousBallisticToInitialTarget(int startTimeTicks, int durationTicks, float speed, boolean ignoreGravity) {
            // Null fixedVelocity with tracking off sends applyMovementSegment to the branch that
            // locks calculatedDashVector from eye to eye on the first active tick with a living
            // target and reuses it; that vector includes the vertical difference, so the dash can
            // climb or dive.
            return new MovementSegmentConfig(
                    startTimeTicks,
                    durationTicks,
                    MovementType.CONTINUOUS_DIRECTED_VELOCITY,
                    speed,
                    false, // stopAtTarget = false
                    0, 0, // leap params not used
                    null, // 方向在首次执行时锁定一次
                    ignoreGravity
            );
        }

        /**
         * 创建一个沿预定义静态向量移动的持续移动段。
         * 实体将沿此向量匀速直线移动（除非重力影响Y轴）。
         * @param startTimeTicks 开始时间。
         * @param durationTicks 持续时间。
         * @param speed 移动速度。
         * @param staticVector preDefined 的方向向量。
         * @param ignoreGravity 是否忽略重力。
         * @return 配置好的 MovementSegmentConfig。
         */
        public static MovementSegmentConfig createContinuousStaticVector(int startTimeTicks, int durationTicks, float speed, Vec3 staticVector, boolean ignoreGravity) {
            // The vector is not normalized; it is scaled by speed and set as velocity on every
            // tick of the segment, e.g. (2, 0, 0) at speed 0.5 moves 1 block per tick along X.
            return new MovementSegmentConfig(
                    startTimeTicks,
                    durationTicks,
                    MovementType.CONTINUOUS_DIRECTED_VELOCITY,
                    speed,
                    false, // stopAtTarget
                    0, 0, // leap params not used
                    staticVector, // <-- 传入 fixedVelocity
                    ignoreGravity
            );
        }
    }

    /**
     * 伤害事件定义
     */
    public record DamageEventConfig(
            int triggerTimeTicks,
            float damageAmount,       // 基础伤害值
            float aoeRadius,          // 伤害范围，0表示单体
            Vec3 damageCenterOffset,  // 伤害中心相对实体的偏移 (x:右, y:上, z:前)
            float knockbackHorizontalStrength, // 水平击退力度
            float knockbackVerticalStrength,   // 垂直击退力度

            // --- 事件粒子效果配置 ---
            @Nullable ParticleOptions particleOnHitOptions, // 命中时产生的粒子选项 (null表示无)
            int particleOnHitCount, // 该粒子事件发射的粒子数量
            float particleOnHitSpread, // 粒子扩散范围/初始随机速度范围 (可以是一个综合参数，由粒子内部逻辑解释)
            float particleOnHitSpeed,   // 粒子初始速度大小 (如果相关)

            // --- 事件声音效果配置 ---
            @Nullable SoundEvent soundOnHitEvent, // 命中时播放的声音 (null表示无)
            @Nullable SoundSource soundOnHitSource, // 声音源类别 (例如 SoundSource.PLAYERS, SoundSource.HOSTILE)
            float soundOnHitVolume, // 声音音量 (0.0f to 1.0f 或更高)
            float soundOnHitPitch   // 声音音调 (0.5f to 2.0f)
    ) {
        // 提供一个便利构造函数，用于没有音效和粒子效果的事件
        public DamageEventConfig(int triggerTimeTicks, float damageAmount, float aoeRadius,
                                 Vec3 damageCenterOffset, float knockbackHorizontalStrength,
                                 float knockbackVerticalStrength) {
            // Null particle options and sound event with zero counts, volume and pitch mark the
            // event as having no effects.
            this(triggerTimeTicks, damageAmount, aoeRadius, damageCenterOffset,
                    knockbackHorizontalStrength, knockbackVerticalStrength,
                    null, 0, 0f, 0f, // 默认无粒子
                    null, null, 0f, 0f // 默认无音效
            );
        }

        // 提供一个便利构造函数，用于有粒子效果但无音效的事件
        public DamageEventConfig(int triggerTimeTicks, float damageAmount, float aoeRadius,
                                 Vec3 damageCenterOffset, float knockbackHorizontalStrength,
                                 float knockbackVerticalStrength, @Nullable ParticleOptions particleOnHitOptions,
                                 int particleOnHitCount, float particleOnHitSpread, float particleOnHitSpeed) {
            // Particle fields come from the caller while the sound fields stay null or zero.
            this(triggerTimeTicks, damageAmount, aoeRadius, damageCenterOffset,
                    knockbackHorizontalStrength, knockbackVerticalStrength,
                    particleOnHitOptions, particleOnHitCount, particleOnHitSpread, particleOnHitSpeed,
                    null, null, 0f, 0f // 默认无音效
            );
        }
    }
    // 面向窗口定义
    public record FacingWindow(
            int startTimeTicks, // 面向开始的ticks偏移
            int endTimeTicks    // 面向结束的ticks偏移 (包含此tick)
    ) {}
    /**
     * 时间粒子事件配置
     */
    public record TimedParticleEventConfig(
            int triggerTimeTicks,
            ParticleOptions particleOptions,
            int count,
            Vec3 positionOffset,
            double spreadX,
            double spreadY,
            double spreadZ,
            double speed)
    {
    }
    /**
     * perform plays this at the entity's position on the server only when the counter equals
     * triggerTimeTicks, so a trigger tick the action never reaches is never played.
     */
    public record TimedSoundEventConfig(
            int triggerTimeTicks,
            SoundEvent soundEvent,
            SoundSource soundSource,
            float volume,
            float pitch
    ) {}
    /**
     * When facingWindows is non-empty it replaces continuouslyFaceTarget entirely.
     * totalActionDurationTicks is not read by perform; this class only returns it from
     * getCooldown, so ending the action is left to the caller.
     */
    public record CombatActionParameters(
            String actionNameForLogging,
            String animationName,
            int totalActionDurationTicks,
            List<MovementSegmentConfig> movementSegments,
            List<DamageEventConfig> damageEvents,
            List<TimedParticleEventConfig> timedParticleEvents,
            List<TimedSoundEventConfig> timedSoundEvents,
            boolean continuouslyFaceTarget,
            List<FacingWindow> facingWindows,
            boolean requiresImmediateFinish) {

        // 便利构造函数，没有 facingWindows 参数
        public CombatActionParameters(
                String actionNameForLogging, String animationName, int totalActionDurationTicks,
                List<MovementSegmentConfig> movementSegments, List<DamageEventConfig> damageEvents,
                List<TimedParticleEventConfig> timedParticleEvents, List<TimedSoundEventConfig> timedSoundEvents,
                boolean continuouslyFaceTarget, boolean requiresImmediateFinish) {
            // An empty facingWindows list leaves continuouslyFaceTarget as the only turning rule.
            this(actionNameForLogging, animationName, totalActionDurationTicks, movementSegments, damageEvents,
                    timedParticleEvents, timedSoundEvents, continuouslyFaceTarget, List.of(), requiresImmediateFinish);
        }

        // 便利构造函数，没有 facingWindows 和 requiresImmediateFinish 参数
        public CombatActionParameters(
                String actionNameForLogging, String animationName, int totalActionDurationTicks,
                List<MovementSegmentConfig> movementSegments, List<DamageEventConfig> damageEvents,
                List<TimedParticleEventConfig> timedParticleEvents, List<TimedSoundEventConfig> timedSoundEvents,
                boolean continuouslyFaceTarget) {
            // This and the two shorter overloads below all default requiresImmediateFinish to
            // true.
            this(actionNameForLogging, animationName, totalActionDurationTicks, movementSegments, damageEvents,
                    timedParticleEvents, timedSoundEvents, continuouslyFaceTarget, List.of(), true);
        }
        // 便利构造函数，没有音效事件
        public CombatActionParameters(
                String actionNameForLogging, String animationName, int totalActionDurationTicks,
                List<MovementSegmentConfig> movementSegments, List<DamageEventConfig> damageEvents,
                List<TimedParticleEventConfig> timedParticleEvents, boolean continuouslyFaceTarget) {
            // Timed sounds default to an empty list.
            this(actionNameForLogging, animationName, totalActionDurationTicks, movementSegments, damageEvents,
                    timedParticleEvents, List.of(), continuouslyFaceTarget, List.of(), true);
        }
        // 便利构造函数，没有粒子和音效事件
        public CombatActionParameters(
                String actionNameForLogging, String animationName, int totalActionDurationTicks,
                List<MovementSegmentConfig> movementSegments, List<DamageEventConfig> damageEvents,
                boolean continuouslyFaceTarget) {
            // Both timed particle and sound lists default to empty, leaving only movement, damage
            // and facing.
            this(actionNameForLogging, animationName, totalActionDurationTicks, movementSegments, damageEvents,
                    List.of(), List.of(), continuouslyFaceTarget, List.of(), true);
        }
    }

    public CombatAction(CombatActionParameters params) {
        this.params = params;
        // The set starts empty here, and start clears it again before every execution.
        this.dealtDamageEventsInThisExecution = new HashSet<>(); // <-- 初始化
    }

    @Override
    public String getName() {
        // The name comes straight from the parameters.
        return params.actionNameForLogging();
    }

    /**
     * Captured in start, then used by perform and stop to put the gravity flag back; if stop runs
     * without a prior start it applies this default of false.
     */
    private boolean originalNoGravityState = false;
    /**
     * Direction locked for a target-seeking dash; null means not yet locked. It is cleared in
     * start and stop and whenever a tracking or fixed-vector segment runs.
     */
    private Vec3 calculatedDashVector = null;
    /**
     * 标记动作开始，播放动画，并重置计时器
     */
    @Override
    public void start(GenshinEntity entity) {
        // Trigger and segment times are offsets from this point.
        this.currentActionTick = 0;
        // Clearing lets every damage event fire again when the same instance is started once more.
        this.dealtDamageEventsInThisExecution.clear();
        this.calculatedDashVector = null; // 确保每次开始时重置

        // Read before any segment can change gravity, so the value restored later is the entity's
        // own.
        this.originalNoGravityState = entity.isNoGravity();

        // 1. 播放动画
        entity.playAnimation(params.animationName());
        // This check stands alone; the else-if chain below flags at most one of its listed types.
        if (entity instanceof HilichurlEntity he) {
            he.setAttackingGeckoLib(true);
        }
        if (entity instanceof HilichurlFighterEntity he) {
            he.setAttackingGeckoLib(true);
        } else if (entity instanceof RuinGuardEntity rge) {
            rge.setAttackingGeckoLib(true);
        } else if (entity instanceof GeoSlimeEntity hse) {
            hse.setAttackingGeckoLib(true);
        } else if (entity instanceof HydroSlimeEntity hse) {
            hse.setAttackingGeckoLib(true);
        } else if (entity instanceof PyroSlimeEntity hse) {
            hse.setAttackingGeckoLib(true);
        } else if (entity instanceof ElectroSlimeEntity hse) {
            hse.setAttackingGeckoLib(true);
        } else if (entity instanceof CryoSlimeEntity hse) {
            hse.setAttackingGeckoLib(true);
        } else if (entity instanceof AnemoSlimeEntity hse) {
            hse.setAttackingGeckoLib(true);
        } else if (entity instanceof DendroSlimeEntity hse) {
            hse.setAttackingGeckoLib(true);
        }
        // Halts any current path so it does not fight the scripted movement.
        if (!entity.getNavigation().isDone()) {
            entity.getNavigation().stop();
        }
    }

    /**
     * 核心执行方法，在行为执行期间每 tick 调用
     */
    @Override
    public void perform(GenshinEntity entity, LivingEntity target) {
        // 更安全的目标有效性检查
        boolean hasTarget = target != null && target.isAlive();
        // Stays false without a living target, so no turning happens then.
        boolean shouldFaceThisTick = false;

        // This gate also protects the target reads in the turning block below from a null target.
        if (hasTarget) { // 只有在有可用目标时才考虑转向逻辑
            // Non-empty windows win, and continuouslyFaceTarget is then ignored.
            if (!this.params.facingWindows().isEmpty()) {
                // 如果定义了面向窗口，则检查当前tick是否在任何一个窗口内
                for (FacingWindow window : this.params.facingWindows()) {
                    // Both ends are inclusive: a window (5, 8) turns the entity on ticks 5, 6, 7
                    // and 8.
                    if (this.currentActionTick >= window.startTimeTicks() && this.currentActionTick <= window.endTimeTicks()) {
                        shouldFaceThisTick = true;
                        break; // 找到一个有效的窗口，无需检查其他的
                    }
                }
            } else {
                // 如果没有定义 facingWindows，则遵循 continuouslyFaceTarget
                shouldFaceThisTick = this.params.continuouslyFaceTarget();
            }
        }

        if (shouldFaceThisTick) {
            // 仅在 shouldFaceThisTick 为 true 时执行转向
            double dX = target.getX() - entity.getX();
            double dZ = target.getZ() - entity.getZ();
            double distanceSq = dX * dX + dZ * dZ;

            // Under 0.0001 squared, i.e. closer than 0.01 blocks horizontally, the yaw is left
            // unchanged because the direction is undefined.
            if (distanceSq > 0.0001) { // 避免除以零或角度无效
                // atan2 measures from +X while yaw 0 faces +Z, hence minus 90: a target at dX=0,
                // dZ=1 gives 90 - 90 = 0 (facing +Z); dX=1, dZ=0 gives -90 (facing +X).
                float targetYaw = (float) (Math.atan2(dZ, dX) * (180.0 / Math.PI)) - 90.0f;
                // Rotation, body and head all get the same yaw so none of them lags behind.
                entity.setYRot(targetYaw);
                entity.setYBodyRot(targetYaw);
                entity.setYHeadRot(targetYaw);
            }
            // The look control is set even when the entity is too close to compute a yaw.
            entity.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
        // 1. 更新移动 (只处理第一个激活的移动阶段)
        boolean movementSegmentActiveThisTick = false;
        // Remembers the chosen segment's gravity setting for the block after the loop.
        boolean currentSegmentIgnoresGravity = false;
        // Windows are half-open, e.g. start 10 and duration 5 cover ticks 10 to 14. The first
        // matching segment wins, and later overlapping ones are skipped this tick.
        for (MovementSegmentConfig moveSegment : params.movementSegments()) {
            if (currentActionTick >= moveSegment.startTimeTicks() &&
                    currentActionTick < moveSegment.startTimeTicks() + moveSegment.durationTicks()) {
                movementSegmentActiveThisTick = true;
                currentSegmentIgnoresGravity = moveSegment.ignoreGravity();
                // Called whether or not hasTarget is true; each movement type decides how it uses
                // the target.
                applyMovementSegment(entity, target, moveSegment);
                break;
            }
        }

        // 根据当前激活的移动段应用或恢复重力
        if (movementSegmentActiveThisTick) {
            // The entity floats only while a segment asks for it.
            if (currentSegmentIgnoresGravity) {
                if (!entity.isNoGravity()) {
                    entity.setNoGravity(true);
                }
            } else {
                // 如果当前段不忽略重力，但实体之前被设置为无重力，则恢复
                if (entity.isNoGravity()) {
                    // Puts back the recorded flag, so an entity that started without gravity stays
                    // that way.
                    entity.setNoGravity(originalNoGravityState);
                }
            }
        } else {
            // 没有移动段激活，确保重力恢复到动作开始前的状态
            // 这也处理了前一个阶段设置了 noGravity，而当前没有移动阶段的情况
            if (entity.isNoGravity() && !originalNoGravityState) {
                // Clears the flag only if it was off at start, undoing a gravity-free segment that
                // has just ended.
                entity.setNoGravity(false);
            }
            // 如果没有移动段激活且导航未完成，则停止
            if (!entity.getNavigation().isDone()) {
                // Between segments navigation is held still so the entity does not walk off on its
                // own.
                entity.getNavigation().stop();
            }
        }

        // 如果没有激活的移动阶段，且导航未完成，也停止导航
        if (!movementSegmentActiveThisTick && !entity.getNavigation().isDone()) {
            entity.getNavigation().stop();
        }


        // 2. 检查并执行伤害事件 (只有在有有效目标时才执行)
        if (hasTarget) { // 确保 hasTarget 为 true 才处理伤害
            // Damage needs a living target on the exact trigger tick; if the target is dead on
            // that tick, the event is skipped for the rest of this execution because the counter
            // never returns to it.
            for (DamageEventConfig damageEvent : params.damageEvents()) {
                if (currentActionTick == damageEvent.triggerTimeTicks() &&
                        !dealtDamageEventsInThisExecution.contains(damageEvent)) {
                    // The entity applies the hit itself from the config and the current target.
                    entity.executeConfiguredDamage(damageEvent, target);
                    dealtDamageEventsInThisExecution.add(damageEvent);
                }
            }
        }
        // 声音事件播放 (仅服务器端触发)
        if (!entity.level().isClientSide()) {
            // Sounds fire only on the server and play whether or not there is a target.
            for (TimedSoundEventConfig soundConfig : params.timedSoundEvents()) {
                if (currentActionTick == soundConfig.triggerTimeTicks()) {
                    // A null player excludes nobody, so every nearby client hears the sound.
                    entity.level().playSound(
                            null, // player: @Nullable Player - null 表示声音不是由特定玩家直接执行的
                            entity.getX(), entity.getY(), entity.getZ(), // x, y, z
                            soundConfig.soundEvent(),
                            soundConfig.soundSource(),
                            soundConfig.volume(),
                            soundConfig.pitch() // pitch: float
                    );
                }
            }
        }
        // 3. 播放时间粒子事件 (服务器端)
        if (!entity.level().isClientSide() && entity.level() instanceof ServerLevel serverLevel) { // <-- 确保是 ServerLevel
            // sendParticles on the server sends the particles to clients in range.
            for (TimedParticleEventConfig particleEvent : params.timedParticleEvents()) {
                if (currentActionTick == particleEvent.triggerTimeTicks()) {
                    // Vector pointing "forward" relative to the entity
                    Vec3 entityLook = entity.getLookAngle();
                    // The forward offset follows the full look vector including pitch, so it rises
                    // or falls as the entity looks up or down.
                    Vec3 forwardOffset = entityLook.scale(particleEvent.positionOffset().z());

                    // Right vector (perpendicular to look, on XZ plane)
                    // Rotate entityLook 90 degrees around Y axis: (x,z) -> (-z,x)
                    // Undefined when looking straight up/down, so stays zero then
                    double horizontalLength = Math.sqrt(entityLook.x * entityLook.x + entityLook.z * entityLook.z);
                    // Stays zero when looking straight up or down, where no horizontal right
                    // direction exists.
                    Vec3 rightOffset = Vec3.ZERO;
                    if (horizontalLength > 0.0001) {
                        // (-z, 0, x) turns the look 90 degrees: looking along +Z, (0, 0, 1) gives
                        // (-1, 0, 0), and after normalize its length equals the offset's x.
                        rightOffset = new Vec3(-entityLook.z, 0, entityLook.x).normalize().scale(particleEvent.positionOffset().x());
                    }

                    // Up vector
                    Vec3 upOffset = new Vec3(0, 1, 0).scale(particleEvent.positionOffset().y());

                    // Offsets start at the entity's position; the up part uses world Y and ignores
                    // pitch.
                    Vec3 particlePos = entity.position().add(forwardOffset).add(rightOffset).add(upOffset);

                    // 使用 ServerLevel 的 sendParticles 方法
                    serverLevel.sendParticles(
                            particleEvent.particleOptions(), // 粒子类型和选项 (ParticleOptions)
                            particlePos.x, particlePos.y, particlePos.z, // 中心位置 (x, y, z)
                            particleEvent.count(),          // 粒子数量
                            particleEvent.spreadX(),        // X轴扩散范围
                            particleEvent.spreadY(),        // Y轴扩散范围
                            particleEvent.spreadZ(),        // Z轴扩散范围
                            particleEvent.speed()           // 粒子速度
                    );
                }
            }
        }

        // Incrementing last keeps every check in this call on the same tick value.
        currentActionTick++;
    }

    /**
     * Applies one segment for the current tick; called by perform only for the first active
     * segment.
     */
    private void applyMovementSegment(GenshinEntity entity, LivingEntity target, MovementSegmentConfig moveSegment) {
        switch (moveSegment.type()) {
            case NAVIGATE_TO_TARGET:
                // Compares squared distance to squared stop distance: a width of 0.6 gives 0.9
                // blocks, so it stops once within 0.81 squared.
                double distanceSq = entity.distanceToSqr(target);
                double stopDistance = entity.getBbWidth() * 1.5;
                if (moveSegment.stopAtTarget() && distanceSq <= stopDistance * stopDistance) {
                    if (!entity.getNavigation().isDone()) {
                        entity.getNavigation().stop();
                    }
                } else {
                    // Re-issued on every tick of the segment, so the path follows a moving target.
                    entity.getNavigation().moveTo(target, moveSegment.speed());
                }
                break;
            case LEAP_TOWARDS_TARGET:
                // The impulse is applied only on the segment's first tick; later ticks leave the
                // entity to physics.
                if (currentActionTick == moveSegment.startTimeTicks()) {
                    if (!entity.getNavigation().isDone()) {
                        entity.getNavigation().stop();
                    }
                    Vec3 lookDir = entity.getLookAngle();
                    // Example: speed 1 and multiplier 2 give a horizontal power of 2; since the
                    // look vector includes pitch, looking 45 degrees down shrinks the horizontal
                    // push to about 1.41 per tick.
                    double horizontalPower = moveSegment.speed() * moveSegment.leapHorizontalMultiplier();
                    entity.setDeltaMovement(
                            lookDir.x * horizontalPower,
                            moveSegment.leapVerticalStrength(),
                            lookDir.z * horizontalPower
                    );
                    entity.triggerHurtMarkedForSync();
                }
                break;
            case FIXED_DIRECTION_VELOCITY:
                // Applied once on the first tick; with a null vector this type does nothing.
                if (currentActionTick == moveSegment.startTimeTicks() && moveSegment.fixedVelocity() != null) {
                    if (!entity.getNavigation().isDone()) {
                        entity.getNavigation().stop();
                    }
                    entity.setDeltaMovement(moveSegment.fixedVelocity().scale(moveSegment.speed()));
                    entity.triggerHurtMarkedForSync();
                }
                break;
            case CONTINUOUS_DIRECTED_VELOCITY:
                // Navigation is stopped on every tick so it cannot overwrite the velocity set
                // below.
                if (!entity.getNavigation().isDone()) {
                    entity.getNavigation().stop();
                }

                if (moveSegment.trackTargetDirection()) {
                    // --- 追踪逻辑 ---
                    if (target != null && target.isAlive()) {
                        // 1. 计算朝向目标的理想方向 (仅水平)
                        Vec3 directionToTarget = target.position().subtract(entity.position()).multiply(1, 0, 1).normalize();

                        // 2. 获取当前实体的移动方向 (仅水平)
                        Vec3 currentMovement = entity.getDeltaMovement().multiply(1, 0, 1);

                        // 3. 计算新的运动方向 (平滑过渡)
                        Vec3 newDirection;
                        // A horizontal speed under 0.1 blocks per tick has no useful heading, so
                        // the entity turns straight to the target.
                        if (currentMovement.lengthSqr() < 0.01) { // 如果当前几乎不动，直接朝向目标
                            newDirection = directionToTarget;
                        } else {
                            // leapHorizontalMultiplier 作为转向插值系数，未设置 (<= 0) 时取 1.0
                            double turnRate = (moveSegment.leapHorizontalMultiplier() > 0) ? moveSegment.leapHorizontalMultiplier() : 1.0;
                            // Example: moving along (1, 0, 0) toward a target along (0, 0, 1) at
                            // rate 0.5 gives (0.5, 0, 0.5), normalized to a 45 degree heading;
                            // rate 1.0 snaps straight to the target.
                            newDirection = currentMovement.normalize().lerp(directionToTarget, turnRate).normalize();
                        }

                        // 4. 应用速度
                        entity.setDeltaMovement(
                                newDirection.x * moveSegment.speed(),
                                entity.getDeltaMovement().y, // 保持Y轴速度（例如受重力影响）
                                newDirection.z * moveSegment.speed()
                        );

                        // 5. 更新实体朝向，使其与移动方向一致
                        float newYaw = (float) (Math.atan2(newDirection.z, newDirection.x) * (180.0 / Math.PI)) - 90.0f;
                        // Same yaw formula as the facing code in perform, applied to the movement
                        // direction.
                        entity.setYRot(newYaw);
                        entity.setYBodyRot(newYaw);
                        entity.setYHeadRot(newYaw);

                        // Cleared so a later non-tracking segment locks a fresh direction.
                        calculatedDashVector = null; // 清除静态向量
                    } else {
                        // 目标丢失，继续保持上一帧的移动方向
                        Vec3 currentMovement = entity.getDeltaMovement().multiply(1, 0, 1);
                        // With the target gone, the entity keeps its current horizontal heading at
                        // segment speed while its Y velocity is preserved.
                        if (currentMovement.lengthSqr() > 0.01) {
                            Vec3 direction = currentMovement.normalize();
                            entity.setDeltaMovement(
                                    direction.x * moveSegment.speed(),
                                    entity.getDeltaMovement().y,
                                    direction.z * moveSegment.speed()
                            );
                        } else {
                            // With no heading at all, every component, Y included, is zeroed.
                            entity.setDeltaMovement(Vec3.ZERO);
                        }
                    }
                } else {
                    // --- 静态方向逻辑 ---
                    if (moveSegment.fixedVelocity() != null) {
                        // Reapplied every tick, including Y, so gravity does not build up between
                        // ticks of this segment.
                        entity.setDeltaMovement(moveSegment.fixedVelocity().scale(moveSegment.speed()));
                        calculatedDashVector = null;
                    } else if (target != null && target.isAlive()) {
                        if (calculatedDashVector == null) { // 锁定一次方向
                            // Locked once from eye to eye and reused for the rest of the segment.
                            calculatedDashVector = target.getEyePosition().subtract(entity.getEyePosition()).normalize();
                        }
                        if (calculatedDashVector != null) {
                            entity.setDeltaMovement(calculatedDashVector.scale(moveSegment.speed()));
                        } else {
                            entity.setDeltaMovement(Vec3.ZERO);
                        }
                    } else if (calculatedDashVector != null) {
                        // The target is lost after the lock, so the dash continues in the locked
                        // direction.
                        entity.setDeltaMovement(calculatedDashVector.scale(moveSegment.speed()));
                    } else {
                        // With nothing locked and no target, the entity halts.
                        entity.setDeltaMovement(Vec3.ZERO);
                    }
                }
                break;
            // No movement here; perform still applies the segment's gravity setting.
            case NONE:
            default:
                // No movement
                break;
        }    }

    @Override
    public int getCooldown() {
        // The action's total duration is also reported as its cooldown.
        return this.params.totalActionDurationTicks();
    }

    @Override
    public void stop(GenshinEntity entity) {
        // Restores the flag recorded at start whether or not any segment changed it.
        entity.setNoGravity(this.originalNoGravityState);
        // Clears the lock so a later execution aims anew.
        this.calculatedDashVector = null;
        entity.stopCurrentActionAnimation();

        // This check stands alone; the chain after it clears the flag on at most one type.
        if (entity instanceof HilichurlFighterEntity hfe) {
            hfe.setAttackingGeckoLib(false);
        }
        if (entity instanceof HilichurlEntity hfe) {
            hfe.setAttackingGeckoLib(false);
        } else if (entity instanceof GeoSlimeEntity hse) {
            hse.setAttackingGeckoLib(false);
        } else if (entity instanceof HydroSlimeEntity hse) {
            hse.setAttackingGeckoLib(false);
        } else if (entity instanceof PyroSlimeEntity hse) {
            hse.setAttackingGeckoLib(false);
        } else if (entity instanceof ElectroSlimeEntity hse) {
            hse.setAttackingGeckoLib(false);
        } else if (entity instanceof CryoSlimeEntity hse) {
            hse.setAttackingGeckoLib(false);
        } else if (entity instanceof AnemoSlimeEntity hse) {
            hse.setAttackingGeckoLib(false);
        } else if (entity instanceof DendroSlimeEntity hse) {
            hse.setAttackingGeckoLib(false);
        }
        // Leaves the entity with no pending path when the action ends.
        if (!entity.getNavigation().isDone()) {
            entity.getNavigation().stop();
        }
    }

    @Override
    public boolean canPerform(GenshinEntity entity) {
        // Only requires a living target from the entity's own target; cooldown and distance are
        // not checked here.
        LivingEntity target = entity.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean requiresImmediateFinish() {
        // Taken from the parameters; the shorter constructors set it to true.
        return params.requiresImmediateFinish();
    }
}

/*
 * Runs a bird's whole trip off the ground as one goal with three phases. canUse is polled while
 * the bird is on land and not FLYING; it counts down a random cooldown and, every 30 calls, looks
 * for a nearby survival player, and either can trigger start. start switches the bird to FLYING,
 * aims 3 blocks ahead and the bird's ascent height up, and gives it a push. tick climbs until that
 * height is near, sets hasCompletedInitialAscent, then wanders between random aerial points. The
 * goal keeps running while the bird stays FLYING, alive and untargeted; stop resets the phase so
 * the next takeoff starts over.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.custom.animal.birds.BirdEntity;

/**
 * 鸟类 AI 目标：整合了起飞检测、爬升和空中游荡逻辑。
 * 这个 Goal 管理鸟类从地面到空中的完整飞行生命周期，只在鸟类不处于 FLYING 状态时激活。
 */
public class BirdFlightGoal extends Goal {

    /**
     * 飞行目标的各个阶段。
     */
    private enum FlightPhase {
        TAKEOFF_DETECTION, // 未激活或等待起飞条件
        ASCENDING, // 正在执行垂直上升
        AERIAL_WANDERING // 正在进行空中游荡
    }

    protected final BirdEntity bird;
    protected final double speedModifier;
    /**
     * start sets ASCENDING and tickAscentPhase moves it to AERIAL_WANDERING. stop is the only
     * place that returns it to TAKEOFF_DETECTION.
     */
    private FlightPhase currentPhase = FlightPhase.TAKEOFF_DETECTION; // 初始阶段：等待起飞


    // --- 起飞检测相关 ---
    private int flightCooldown; // 起飞冷却计时器
    /**
     * With the random addition the cooldown spans 400 to 600 canUse calls, since nextInt(201)
     * yields 0 to 200. A player-triggered takeoff sets it to 200 instead.
     */
    private final int baseCooldownTicks = 400; // 起飞冷却基准 (游戏刻)
    private final int randomCooldownAddition = 200; // 起飞冷却随机附加值 (游戏刻)
    /**
     * Seeded with 0 to 29 in the constructor, so separate birds scan on different calls rather
     * than in step.
     */
    private int playerScanCooldown; // 玩家扫描冷却计时器
    private static final int PLAYER_SCAN_INTERVAL = 30; // 玩家扫描间隔 (游戏刻)
    private static final double PLAYER_DETECTION_RANGE = 6.0; // 玩家检测范围 (方块)
    /**
     * Set by canUse just before it returns true, and read by start to choose the next cooldown.
     */
    private boolean triggeredByPlayer = false; // 标记起飞是否由玩家触发

    // --- 爬升相关 ---
    private Vec3 takeOffTargetPos; // 起飞目标位置
    /**
     * Set true only when the climb reaches its height. stop reads it to decide whether the bird
     * goes back to GROUNDED.
     */
    private boolean reachedTakeOffAltitude; // 标记是否达到起飞高度 (仅用于内部逻辑)
    private static final double FORWARD_ASCENT_POWER = 0.5; // 起飞时的水平推力 (控制水平移动速度)
    private static final double INITIAL_UPWARD_PUSH = 0.2; // 起飞时的初始向上速度 Y (控制向上升空的力度)

    // --- 空中游荡相关 ---
    private int cooldownTicks; // 目标冷却时间，用于在到达目标后短暂停顿
    private static final int START_COOLDOWN_TICKS = 5; // 进入游荡阶段时的初始冷却
    private static final double ALTITUDE_VARIANCE = 2.0; // 垂直飞行距离 (用于游荡目标高度波动)
    private static final int WANDER_INTERVAL_BASE = 60; // 随机游荡目标冷却基准 (游戏刻)
    private static final int WANDER_INTERVAL_RANDOM = 40; // 随机游荡目标冷却随机附加值 (游戏刻)
    private int wanderTimer; // 随机游荡目标冷却计时器
    private Vec3 currentWanderTarget; // 当前游荡目标点
    private static final double MIN_WANDER_DISTANCE = 8.0; // 最小游荡距离 (方块)
    private static final double MAX_WANDER_DISTANCE = 16.0; // 最大游荡距离 (方块)
    private static final double TARGET_REACHED_DISTANCE = 2.5; // 判定目标点到达的距离阈值 (方块)

    // 通用Random实例
    private final RandomSource random;

    /**
     * 构造函数。
     * 初始化鸟类实体、移动速度修正值和配置参数。
     *
     * @param bird          鸟类实体。
     * @param speed         移动速度修正值。
     * @param minYIncrease  未使用的参数。
     * @param maxYIncrease  未使用的参数。
     */
    public BirdFlightGoal(BirdEntity bird, double speed, double minYIncrease, double maxYIncrease) {
        this.bird = bird;
        this.speedModifier = speed;
        this.random = bird.getRandom();

        // The MOVE and LOOK flags keep other goals that claim those controls from running
        // alongside this one for the whole flight, wandering included.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        this.flightCooldown = baseCooldownTicks + random.nextInt(randomCooldownAddition + 1);
        this.playerScanCooldown = random.nextInt(PLAYER_SCAN_INTERVAL);

        // 初始状态 (在构造函数中初始化，确保字段有确定值)
        this.currentPhase = FlightPhase.TAKEOFF_DETECTION;
        this.reachedTakeOffAltitude = false;
        this.cooldownTicks = 0;
        this.wanderTimer = 0;
        this.currentWanderTarget = null;
    }

    /**
     * 判断鸟是否可以开始“起飞”流程。
     *
     * @return 如果满足条件，返回 true。
     */
    @Override
    public boolean canUse() {
        // 检查基础条件：无目标、地面、不在水中、不在载具中、当前不是 FLYING 模式。
        if (!(bird.onGround() && !bird.isInWater() && !bird.isVehicle() && bird.getTarget() == null)
                || bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING) { // 确保鸟未处于飞行模式
            return false;
        }
        // The phase leaves TAKEOFF_DETECTION only in start and returns to it only in stop, so this
        // rejects calls while a flight is under way.
        if (currentPhase != FlightPhase.TAKEOFF_DETECTION) { // 如果不是初始阶段，说明已经激活
            return false;
        }

        // 玩家扫描管理
        if (playerScanCooldown <= 0) {
            // The interval is reset before the lookup, so a miss waits another 30 calls. A hit
            // returns at once without touching flightCooldown.
            playerScanCooldown = PLAYER_SCAN_INTERVAL;
            Player nearestPlayer = bird.level().getNearestPlayer(bird.getX(), bird.getY(), bird.getZ(), PLAYER_DETECTION_RANGE, false);
            if (nearestPlayer != null && !nearestPlayer.isCreative() && !nearestPlayer.isSpectator()) {
                triggeredByPlayer = true;
                return true; // 玩家靠近，立即尝试起飞
            }
        } else {
            playerScanCooldown--;
        }

        // 随机起飞检测
        if (flightCooldown > 0) {
            // Every call that gets this far counts down by one, so the delay is measured in canUse
            // calls. Reaching zero triggers a random takeoff.
            flightCooldown--;
            return false;
        }
        // Cleared here so a leftover true from an earlier player takeoff does not shorten the next
        // cooldown.
        triggeredByPlayer = false; // 标记为非玩家触发
        return true;
    }

    /**
     * 判断 Goal 是否可以继续执行。
     *
     * @return 如果满足条件，返回 true。
     */
    @Override
    public boolean canContinueToUse() {
        return bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING && bird.isAlive() && bird.getTarget() == null;
    }

    /**
     * 开始 Goal 的执行。
     * 进入爬升阶段并设置起飞目标。
     */
    @Override
    public void start() {
        currentPhase = FlightPhase.ASCENDING;
        // FLYING is set first because canContinueToUse requires it; without it the goal would end
        // on its next check.
        bird.setCurrentFlightMode(BirdEntity.FlightMode.FLYING);
        bird.getNavigation().stop(); // 停止现有导航

        BlockPos currentBlockPos = bird.blockPosition();
        Vec3 lookVector = bird.getLookAngle().normalize();

        // 计算起飞时的目标位置 (水平为当前位置+一点前向，垂直为初始上升高度)
        double targetY = currentBlockPos.getY() + bird.getConfigurableAscentHeight();
        // The target height is the block Y plus the bird's configured ascent. A bird at y 64.3
        // with an ascent of 15 targets y 79.
        double conceptualForwardDistance = 3.0; // 概念上的前向目标点距离
        double targetX = bird.getX() + lookVector.x * conceptualForwardDistance;
        double targetZ = bird.getZ() + lookVector.z * conceptualForwardDistance;
        takeOffTargetPos = new Vec3(targetX, targetY, targetZ);
        reachedTakeOffAltitude = false;

        // Besides the path, the velocity is set directly: 0.5 along the horizontal look direction
        // and 0.2 upward. Facing +X, that gives (0.5, 0.2, 0).
        bird.getNavigation().moveTo(takeOffTargetPos.x, takeOffTargetPos.y, takeOffTargetPos.z, speedModifier);

        // 施加初始推力 (保持向前推力)
        bird.setDeltaMovement(lookVector.x * FORWARD_ASCENT_POWER, INITIAL_UPWARD_PUSH, lookVector.z * FORWARD_ASCENT_POWER);
        bird.triggerHurtMarkedForSync();

        // 重置起飞计时器
        if (triggeredByPlayer) {
            // The base of 400 halves to 200, so a bird flushed by a player can take off again
            // sooner than after the 400 to 600 of a random takeoff.
            flightCooldown = baseCooldownTicks / 2; // 玩家靠近时，下次起飞冷却时间缩短
        } else {
            flightCooldown = baseCooldownTicks + random.nextInt(randomCooldownAddition + 1);
        }
        // 游荡相关计时器和目标将在转入 AERIAL_WANDERING 的当前 tick 初始化
    }

    /**
     * 停止 Goal 的执行。
     * 重置阶段并清理状态，必要时切回 GROUNDED 模式。
     */
    @Override
    public void stop() {
        // A bird stopped before reaching its take-off altitude returns to the ground; one already
        // up there stays FLYING so the landing goal can glide it down. Tested before the reset below.
        if (!this.reachedTakeOffAltitude && bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING) {
            bird.setCurrentFlightMode(BirdEntity.FlightMode.GROUNDED);
        }
        // 状态管理
        currentPhase = FlightPhase.TAKEOFF_DETECTION; // <-- 完整的停止必须重置为等待起飞
        // 清理导航
        bird.getNavigation().stop();
        // 清理爬升和游荡相关变量
        takeOffTargetPos = null;
        reachedTakeOffAltitude = false;
        currentWanderTarget = null;
        wanderTimer = 0;
        // Zeroing both timers means a later activation runs the wandering pause and the
        // first-point pick from scratch.
        cooldownTicks = 0; // 清理进入游荡阶段的冷却
    }

    /**
     * Goal 每 tick 的主逻辑。
     * 根据当前阶段 (起飞流程或空中游荡) 执行相应的逻辑。
     */
    @Override
    public void tick() {
        // TAKEOFF_DETECTION needs no per-tick work here, because that phase is handled entirely in
        // canUse while the goal is idle.
        switch (currentPhase) {
            case ASCENDING:
                tickAscentPhase();
                break;
            case AERIAL_WANDERING:
                tickAerialWanderingPhase();
                break;
            case TAKEOFF_DETECTION:
            default:
                break;
        }
    }

    /**
     * 处理起飞的爬升流程的每 tick 逻辑。
     */
    private void tickAscentPhase() {
        if (takeOffTargetPos == null) {
            // Marks the altitude as reached without changing the phase, so each later tick returns
            // here until the goal stops.
            reachedTakeOffAltitude = true; // 安全跳出，不应该发生
            return;
        }

        bird.getLookControl().setLookAt(takeOffTargetPos.x, takeOffTargetPos.y, takeOffTargetPos.z, bird.getMaxHeadYRot(), bird.getMaxHeadXRot());

        // A half-block allowance: with a target of y 79, the climb counts as done once the bird is
        // at 78.5 or higher.
        if (bird.getY() >= takeOffTargetPos.y - 0.5) { // 到达目标高度 (允许半格误差)
            reachedTakeOffAltitude = true;
            // BirdAerialWanderGoal and BirdLandingGoal both require this flag in canUse.
            bird.hasCompletedInitialAscent = true; // 标记初次起飞完成
            currentPhase = FlightPhase.AERIAL_WANDERING; // <-- 转入游荡阶段

            // 为进入游荡阶段做准备：立即初始化游荡目标和短暂的冷却
            cooldownTicks = START_COOLDOWN_TICKS;
            wanderTimer = 0; // 强制立即生成第一个游荡目标
            currentWanderTarget = null; // 清除可能存在的旧目标
        } else {
            // 还没到达目标高度，继续使用导航系统向上飞行
            if (bird.getNavigation().isDone()) { // 如果导航完成但还没到高度，重新规划
                // A path that finished while the bird is still below the height is requested again
                // to the same point, rather than ending the climb.
                bird.getNavigation().moveTo(takeOffTargetPos.x, takeOffTargetPos.y, takeOffTargetPos.z, speedModifier);
            }
        }
    }

    /**
     * 处理空中游荡阶段的每 tick 逻辑。
     */
    private void tickAerialWanderingPhase() {
        // 如果在目标间停顿，则不移动
        if (cooldownTicks > 0) {
            // The pause only ever runs right after the climb completes.
            cooldownTicks--;
            bird.getNavigation().stop(); // 确保停顿
            return;
        }

        boolean needNewTarget = false;
        if (currentWanderTarget == null) {
            needNewTarget = true;
        } else {
            // 减少计时器
            if (wanderTimer-- <= 0) {
                needNewTarget = true;
            } else {
                // 如果已经足够接近当前目标点，也寻找新目标
                if (bird.distanceToSqr(currentWanderTarget) < TARGET_REACHED_DISTANCE * TARGET_REACHED_DISTANCE) {
                    needNewTarget = true;
                }
            }
        }

        if (needNewTarget) {
            generateNewWanderTarget();
        } else if (currentWanderTarget != null) {
            // 持续看向当前游荡目标
            bird.getLookControl().setLookAt(currentWanderTarget.x, currentWanderTarget.y, currentWanderTarget.z, bird.getMaxHeadYRot(), bird.getMaxHeadXRot());
            // 导航系统会持续执行 currentWanderTarget 的移动
        }
    }

    /**
     * 生成新的空中游荡目标点。
     */
    private void generateNewWanderTarget() {
        // 随机高度的变化范围
        // 使用鸟当前的高度作为基准
        double baseY = bird.getY();
        // The height varies by up to 2 blocks around the current Y; a draw of 0.25 gives -1 block.
        double newY = baseY + (random.nextDouble() * 2 - 1) * ALTITUDE_VARIANCE;

        // 在水平方向上随机选择一个目标点
        double angle = random.nextDouble() * 2 * Math.PI;
        // The distance runs from 8 up to but not including 16, because nextDouble never returns
        // 1.0.
        double distance = MIN_WANDER_DISTANCE + random.nextDouble() * (MAX_WANDER_DISTANCE - MIN_WANDER_DISTANCE);

        double offsetX = Math.cos(angle) * distance;
        double offsetZ = Math.sin(angle) * distance;

        double targetX = bird.getX() + offsetX;
        double targetZ = bird.getZ() + offsetZ;

        currentWanderTarget = new Vec3(targetX, newY, targetZ);
        bird.getNavigation().moveTo(targetX, newY, targetZ, speedModifier); // 导航到新目标

        // 60 plus nextInt(40) gives 60 to 99 ticks before the point is replaced, even if it has
        // not been reached.
        wanderTimer = WANDER_INTERVAL_BASE + random.nextInt(WANDER_INTERVAL_RANDOM); // 重置目标持续时间
    }
}

/*
 * Keeps a flying bird drifting between random points in the air once its first climb is done.
 * canUse admits only a living, untargeted bird in FLYING mode with hasCompletedInitialAscent set.
 * start arms a short pause. tick then picks a point 8 to 16 blocks away horizontally and up to 2
 * blocks up or down, hands it to the navigation and keeps looking at it. A new point is picked
 * when the timer runs out or the bird comes within reach of the current one.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.custom.animal.birds.BirdEntity;

public class BirdAerialWanderGoal extends Goal {
    private final BirdEntity bird;
    private final double speedModifier;

    /**
     * Only start sets this above zero, so the hold happens once per activation, during its first
     * five ticks.
     */
    private int cooldownTicks; // 目标冷却时间，用于在到达目标后短暂停顿
    private static final int START_COOLDOWN_TICKS = 5;

    // 空中随机游荡的配置参数
    private static final double ALTITUDE_VARIANCE = 2.0; // 垂直飞行距离 上下2格距离
    private static final int WANDER_INTERVAL_BASE = 60; // 随机游荡目标冷却默认60游戏刻
    private static final int WANDER_INTERVAL_RANDOM = 40; // 随机游荡目标冷却在60 +40的范围内 随机浮动
    /**
     * Counts down once per tick while a point is held. generateNewWanderTarget refills it to 60 to
     * 99.
     */
    private int wanderTimer; // 随机游荡目标冷却的计时器
    private Vec3 currentTarget;
    private final RandomSource random;
    // 用于生成并寻找相对于鸟的随机位置 (MIN_WANDER_DISTANCE 到 MAX_WANDER_DISTANCE 方块之间)
    private static final double MIN_WANDER_DISTANCE = 8.0;
    private static final double MAX_WANDER_DISTANCE = 16.0;
    private static final double TARGET_REACHED_DISTANCE = 2.5; // 判定是否到达目标点的距离阈值 平方距离就是 6.25


    public BirdAerialWanderGoal(BirdEntity bird, double speedModifier) {
        this.bird = bird;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        this.cooldownTicks = 0;
        this.wanderTimer = 0;
        this.random = bird.getRandom();
    }

    @Override
    public boolean canUse() {
        // 只有当鸟处于飞行状态、已完成初次起飞高度、没有攻击目标且存活时才能开始空中游荡
        return bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING
                && bird.hasCompletedInitialAscent
                && bird.getTarget() == null
                && bird.isAlive();
    }

    /**
     * Unlike canUse, this does not recheck hasCompletedInitialAscent. A running wander ends only
     * when the mode leaves FLYING, the bird dies or it gains a target.
     */
    @Override
    public boolean canContinueToUse() {
        return bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING
                && bird.isAlive()
                && bird.getTarget() == null;
    }

    @Override
    public void start() {
        this.cooldownTicks = START_COOLDOWN_TICKS; // 可以给个短暂的初始冷却，也可以是0
        this.wanderTimer = 0; // 强制立即生成第一个目标
        this.currentTarget = null;
    }

    @Override
    public void stop() {
        // Clearing the point and zeroing the timer makes the next start pick afresh, and stopping
        // navigation drops the last move order.
        currentTarget = null;
        wanderTimer = 0;
        bird.getNavigation().stop();
    }

    @Override
    public void tick() {
        // 如果在目标间停顿，则不移动
        if (cooldownTicks > 0) {
            cooldownTicks--;
            // Stopped on every held tick, not just once, so the bird stays put for the whole
            // pause.
            bird.getNavigation().stop(); // 确保停顿
            return;
        }

        boolean needNewTarget = false;
        if (currentTarget == null) {
            needNewTarget = true;
        } else {
            // 减少计时器
            if (wanderTimer-- <= 0) {
                needNewTarget = true;
            } else {
                // 如果已经足够接近当前目标点，也寻找新目标
                if (bird.distanceToSqr(currentTarget) < TARGET_REACHED_DISTANCE * TARGET_REACHED_DISTANCE) {
                    needNewTarget = true;
                }
            }
        }

        if (needNewTarget) {
            generateNewWanderTarget();
        } else if (currentTarget != null) {
            // 持续看向目标
            bird.getLookControl().setLookAt(currentTarget.x, currentTarget.y, currentTarget.z, bird.getMaxHeadYRot(), bird.getMaxHeadXRot());
        }
    }

    private void generateNewWanderTarget() {
        // 随机高度的变化范围
        double baseY = bird.getY(); // 使用鸟当前的高度作为基准
        // nextDouble gives 0 to 1, so the factor spans -1 to 1 and the height shifts by up to 2
        // blocks either way; a draw of 0.75 gives +1 block.
        double newY = baseY + (random.nextDouble() * 2 - 1) * ALTITUDE_VARIANCE;

        // 在水平方向上随机选择一个目标点
        double angle = random.nextDouble() * 2 * Math.PI;
        // Example: angle 0 and a draw of 0.5 give a distance of 8 + 0.5 * 8 = 12, placing the
        // point 12 blocks along +X and 0 along Z. The point is not checked against terrain.
        double distance = MIN_WANDER_DISTANCE + random.nextDouble() * (MAX_WANDER_DISTANCE - MIN_WANDER_DISTANCE);

        double offsetX = Math.cos(angle) * distance;
        double offsetZ = Math.sin(angle) * distance;

        double targetX = bird.getX() + offsetX;
        double targetZ = bird.getZ() + offsetZ;

        currentTarget = new Vec3(targetX, newY, targetZ);
        bird.getNavigation().moveTo(targetX, newY, targetZ, speedModifier);

        // nextInt(40) yields 0 to 39, so the point is kept for 60 to 99 ticks unless it is reached
        // first.
        wanderTimer = WANDER_INTERVAL_BASE + random.nextInt(WANDER_INTERVAL_RANDOM);
    }
}

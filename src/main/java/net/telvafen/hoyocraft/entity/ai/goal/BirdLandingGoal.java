/*
 * Brings a bird that has been airborne long enough back to the ground. canUse counts its calls
 * while the bird is FLYING, has finished its first climb and has no target, and fires once the
 * count reaches a length fixed between 100 and 299 at construction. start and tick pick a spot by
 * sampling columns within 20 blocks and scanning each from the top of the world for a solid block
 * with air above, then steer there. Near the spot or low enough, gravity is turned back on, and
 * touching ground switches the bird to GROUNDED, which ends the goal.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.custom.animal.birds.BirdEntity;

public class BirdLandingGoal extends Goal {
    private final BirdEntity bird;
    private final double speedModifier;

    private int flightDurationTicks;
    private static final int MIN_FLIGHT_DURATION = 100; // 最短飞行时间
    private static final int MAX_FLIGHT_DURATION = 300; // 最长飞行时间
    /**
     * Drawn once per goal instance, so a given bird waits the same length before every landing.
     * nextInt(200) gives 0 to 199, so the range is 100 to 299.
     */
    private final int targetFlightDuration; // 目标飞行时间

    private Vec3 landingTarget;
    private boolean isLanding;
    private static final double LANDING_SEARCH_RADIUS = 20.0; // 寻找降落点的范围
    /**
     * Example: a spot at y 65 counts as low enough once the bird is at y 66 or below.
     */
    private static final double LANDING_HEIGHT_TOLERANCE = 1.0; // 降落时允许的高度误差

    private final RandomSource random;

    public BirdLandingGoal(BirdEntity bird, double speedModifier) {
        this.bird = bird;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        this.random = bird.getRandom();
        this.targetFlightDuration = MIN_FLIGHT_DURATION + random.nextInt(MAX_FLIGHT_DURATION - MIN_FLIGHT_DURATION);
        this.flightDurationTicks = 0;
        this.isLanding = false;
    }

    @Override
    public boolean canUse() {
        // 只有当鸟处于飞行状态、已完成初次起飞高度、没有攻击目标且飞行时间达到预设值时才能开始寻找降落点
        if (bird.getCurrentFlightMode() != BirdEntity.FlightMode.FLYING
                || !bird.hasCompletedInitialAscent
                || bird.getTarget() != null) {
            return false;
        }

        // 增加飞行时间计数
        flightDurationTicks++;
        return flightDurationTicks >= targetFlightDuration;
    }

    @Override
    public boolean canContinueToUse() {
        // Touching ground ends the goal, so stop then runs with onGround true and switches the
        // mode.
        return bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING
                && bird.isAlive()
                && bird.getTarget() == null
                && !bird.onGround(); // 如果落地则停止
    }

    @Override
    public void start() {
        isLanding = true;
        // findLandingSpot as shown always returns a point, because its last fallback is 10 blocks
        // below the bird.
        landingTarget = findLandingSpot();
        if (landingTarget != null) {
            bird.getNavigation().moveTo(
                landingTarget.x,
                landingTarget.y,
                landingTarget.z,
                speedModifier
            );
        }
    }

    @Override
    public void stop() {
        // 只有当鸟落地或到达允许的降落高度时，才转换为GROUNDED模式
        if (bird.onGround() || bird.getY() <= landingTarget.y + LANDING_HEIGHT_TOLERANCE) {
            bird.setCurrentFlightMode(BirdEntity.FlightMode.GROUNDED);
        }
        isLanding = false;
        landingTarget = null;
        // Resetting the counter restarts the wait before the next landing from zero.
        flightDurationTicks = 0;
        bird.getNavigation().stop();
    }

    /**
     * The move control turns gravity off again on every flying tick, so the bird touches the
     * ground for one tick only; the landing check must see every tick.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        // With no spot held, this tick only searches again and starts the path.
        if (landingTarget == null) {
            landingTarget = findLandingSpot();
            if (landingTarget != null) {
                bird.getNavigation().moveTo(
                    landingTarget.x,
                    landingTarget.y,
                    landingTarget.z,
                    speedModifier
                );
            }
            return;
        }

        // 更新视线方向
        bird.getLookControl().setLookAt(
            landingTarget.x,
            landingTarget.y,
            landingTarget.z,
            bird.getMaxHeadYRot(),
            bird.getMaxHeadXRot()
        );

        // 检查是否接近或到达降落点
        double distanceToLanding = bird.distanceToSqr(landingTarget);
        
        // 当接近降落点或已经达到允许的降落高度时，恢复重力
        if (distanceToLanding < 4.0 || bird.getY() <= landingTarget.y + LANDING_HEIGHT_TOLERANCE) {
            bird.setNoGravity(false); // 恢复重力
            // GROUNDED is set only once onGround is true; canContinueToUse then fails and stop
            // runs.
            if (bird.onGround()) {
                bird.setCurrentFlightMode(BirdEntity.FlightMode.GROUNDED); // 只有在真正落地时才切换状态
            }
            return;
        }

        // 如果导航完成但还在空中，重新寻路
        if (bird.getNavigation().isDone()) {
            bird.getNavigation().moveTo(
                landingTarget.x,
                landingTarget.y,
                landingTarget.z,
                speedModifier
            );
        }
    }

    private Vec3 findLandingSpot() {
        BlockPos birdPos = bird.blockPosition();
        
        // 寻找合适的降落点
        for (int i = 0; i < 10; i++) { // 最多尝试10次
            double angle = random.nextDouble() * 2 * Math.PI;
            // The distance is uniform from 0 to 20, which places samples more densely near the
            // bird than near the edge of the circle.
            double distance = random.nextDouble() * LANDING_SEARCH_RADIUS;
            
            // Casting truncates toward zero, so -3.7 becomes -3 rather than -4.
            int x = (int) (birdPos.getX() + Math.cos(angle) * distance);
            int z = (int) (birdPos.getZ() + Math.sin(angle) * distance);
            
            // 从高处向下搜索合适的降落点
            BlockPos groundPos = findGroundLevel(x, z);
            if (groundPos != null) {
                // 降落在地面方块上方
                return Vec3.atBottomCenterOf(groundPos.above());
            }
        }
        
        // 如果找不到合适的降落点，尝试当前位置正下方的地面
        BlockPos groundPos = findGroundLevel(birdPos.getX(), birdPos.getZ());
        if (groundPos != null) {
            return Vec3.atBottomCenterOf(groundPos.above());
        }
        
        // 如果还是找不到，就返回当前位置下方10格处
        return new Vec3(bird.getX(), bird.getY() - 10, bird.getZ());
    }

    private BlockPos findGroundLevel(int x, int z) {
        // The scan starts at the higher of the bird's block and the top build layer. Columns are
        // therefore read from the top of the world, and the highest solid block with air above
        // wins, even if it is above the bird.
        int startY = Math.max(bird.blockPosition().getY(), bird.level().getMaxBuildHeight() - 1);
        int endY = bird.level().getMinBuildHeight();
        
        for (int y = startY; y >= endY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = bird.level().getBlockState(pos);
            BlockState above = bird.level().getBlockState(pos.above());
            
            // 找到一个实心方块且上方是空气
            if (!state.isAir() && state.isSolid() && above.isAir()) {
                // The first match from the top ends the scan; a column with no match returns null.
                return pos;
            }
        }
        return null;
    }
}

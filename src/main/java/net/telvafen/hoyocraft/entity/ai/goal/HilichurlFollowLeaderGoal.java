/*
 * Makes a non-leader hilichurl trail the nearest living leader hilichurl while that leader patrols
 * and neither of them has a target. canUse picks the leader, and start and stop reset the shared
 * state. Each tick then does one of three things: it copies the leader's new target, it runs
 * straight at the leader when more than 15 blocks behind, or it walks to a side-offset point
 * beside the leader's patrol point built by calculateOffsetLeaderTarget. The offset point and the
 * patrol point it came from are cached as a pair and rebuilt only when that patrol point shifts or
 * the path runs out. Speed is rescaled every tick so the follower roughly matches the leader.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;

public class HilichurlFollowLeaderGoal extends Goal {
    private final AbyssalEntity follower;
    private GenshinEntity leader;
    private int followingTick;
    /**
     * Marks that the follower counts as arrived at the leader's patrol point; the moving-leader
     * branch clears it at the top of every such tick, and the idle-leader branch checks it before
     * stopping a path.
     */
    private boolean hasReachedLeaderCurrentTarget;

    /**
     * Offset point the follower walks to beside the leader's patrol point; null means it must be
     * rebuilt. It is always cleared together with the next field.
     */
    @Nullable
    private Vec3 currentOffsetNavTarget = null;
    /**
     * Leader patrol point the cached offset was computed from, compared each tick to notice when
     * the leader moves to a new point.
     */
    @Nullable
    private Vec3 previousLeaderPatrolTargetForOffset = null;

    /**
     * Added on every side of the follower's bounding box, so the search box spans about 64 blocks
     * plus the mob's own width.
     */
    private static final double LEADER_SEARCH_RADIUS = 32.0;
    /**
     * Squared distances are compared with distanceToSqr without a square root: 4, 64, 225 and 6.25
     * mean 2, 8, 15 and 2.5 blocks.
     */
    private static final double MIN_FOLLOW_DISTANCE_SQ = 4.0;
    private static final double MAX_FOLLOW_DISTANCE_SQ = 64.0;
    private static final double CATCH_UP_DISTANCE_SQ = 225.0;
    private static final double TARGET_REACHED_THRESHOLD_SQ = 6.25;

    public HilichurlFollowLeaderGoal(AbyssalEntity follower) {
        this.follower = follower;
        // Claiming MOVE and LOOK keeps other goals that need movement or looking from running
        // alongside this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // A follower with its own target does not follow; the same check in canContinueToUse ends
        // the goal once tick copies the leader's target.
        if (follower.isLeader() || follower.getTarget() != null) { // 注意：如果follower.isLeader()则不跟随
            return false;
        }
        // Only living leaders that are hilichurls or hilichurl fighters, other than the follower
        // itself, qualify; the nearest by squared distance is kept.
        List<GenshinEntity> nearbyPotentialLeaders = follower.level().getEntitiesOfClass(
                GenshinEntity.class,
                follower.getBoundingBox().inflate(LEADER_SEARCH_RADIUS),
                e -> e.isLeader() && e.isAlive() && e != this.follower &&
                        (e instanceof HilichurlEntity || e instanceof HilichurlFighterEntity)
        );

        if (nearbyPotentialLeaders.isEmpty()) {
            this.leader = null;
            return false;
        }

        this.leader = nearbyPotentialLeaders.stream()
                .min(Comparator.comparingDouble(this.follower::distanceToSqr))
                .orElse(null);

        if (this.leader == null) {
            return false;
        }
        if (this.leader.getTarget() != null) {
            return false;
        }

        // 领导者有巡逻目标点，或正处于巡逻信号状态时，即可跟随
        return this.leader.getLeaderPatrolGoalTargetPosition() != null || this.leader.isSignalingPatrol();
    }

    @Override
    public boolean canContinueToUse() {
        // Unlike canUse, a leader that is only signalling patrol is not enough here, so the goal
        // ends until a patrol point exists.
        if (this.leader == null || !this.leader.isAlive() || this.follower.isLeader()) {
            return false;
        }
        if(this.leader.getTarget() != null) {
            return false;
        }
        if (this.follower.getTarget() != null) {
            return false;
        }

        // 只要leader仍有巡逻目标点就继续跟随
        return this.leader.getLeaderPatrolGoalTargetPosition() != null;
    }

    @Override
    public void start() {
        this.followingTick = 0;
        this.hasReachedLeaderCurrentTarget = false;
        this.follower.getNavigation().stop();
        // Clearing the cache makes tick build a fresh offset point on its first normal-following
        // tick.
        this.currentOffsetNavTarget = null;
        this.previousLeaderPatrolTargetForOffset = null;
    }

    @Override
    public void stop() {
        // Dropping the leader makes the next canUse search again instead of reusing this one.
        this.leader = null;
        this.follower.getNavigation().stop();
        this.currentOffsetNavTarget = null;
        this.previousLeaderPatrolTargetForOffset = null;
    }

    @Nullable
    private Vec3 calculateOffsetLeaderTarget(AbyssalEntity follower, Vec3 leaderPatrolTargetPos, GenshinEntity leader) {
        // --- 1. 基础配置：根据实体ID选择偏移方向和偏移距离，使多个追随者分散开 ---
        int uniqueOffsetSeed = follower.getId();
        // The entity id picks the side and the distance so followers of one leader spread out. Id
        // 7 is odd, giving sign -1 and index 7/2%4 = 3, so 3.0 blocks. Id 4 is even, giving sign
        // +1 and index 2, so 2.5 blocks.
        boolean goLeft = uniqueOffsetSeed % 2 == 0;
        double[] offsetDistances = {1.5, 2.0, 2.5, 3.0};
        double chosenOffsetDistance = offsetDistances[uniqueOffsetSeed / 2 % offsetDistances.length];

        // --- 2. 计算领导者到其巡逻目标点的方向向量 ---
        Vec3 pathDirection = leaderPatrolTargetPos.subtract(leader.position());
        // When the leader already stands on its patrol point the direction is near zero, so its
        // look vector is used instead, and then +X.
        if (pathDirection.lengthSqr() < 0.0001) { // 避免方向为零向量
            pathDirection = leader.getLookAngle(); // 使用领导者朝向作为备选
            if (pathDirection.lengthSqr() < 0.0001) { // 如果连朝向都是零（不太可能）
                pathDirection = new Vec3(1,0,0); // 给一个默认方向
            }
        }
        pathDirection = pathDirection.normalize();

        // --- 3. 计算相对于路径方向的水平垂直向量 ---
        Vec3 perpendicularOffsetDir = new Vec3(-pathDirection.z, 0, pathDirection.x).normalize();
        // Turning (x, z) into (-z, x) gives a horizontal perpendicular; path (1,0,0) yields
        // (0,0,1), so id 4 lands 2.5 blocks along +Z. Vec3.normalize returns zero for a near-zero
        // length, so a straight up or down path reaches this check.
        if (perpendicularOffsetDir.lengthSqr() < 0.0001) { // 如果路径是完全垂直的
            // 使用领导者的朝向 (水平部分) 的垂直向量
            Vec3 leaderLookHorizontal = new Vec3(leader.getLookAngle().x, 0, leader.getLookAngle().z).normalize();
            if(leaderLookHorizontal.lengthSqr() < 0.0001) { // 领导者也朝上或朝下
                perpendicularOffsetDir = new Vec3(1,0,0); // 强制一个
            } else {
                perpendicularOffsetDir = new Vec3(-leaderLookHorizontal.z, 0, leaderLookHorizontal.x).normalize();
            }
        }

        // --- 4. 计算期望偏移点和 getPosTowards 参数 ---

        // a. 带左右符号的横向偏移距离
        double horizontalOffsetMagnitude = chosenOffsetDistance * (goLeft ? 1 : -1);

        // b. 计算出期望的横向偏移向量
        Vec3 horizontalDeviationVector = perpendicularOffsetDir.scale(horizontalOffsetMagnitude);

        // c. 期望点 = 领导者巡逻目标点 + 侧向偏移
        Vec3 virtualFollowerPositionTarget = leaderPatrolTargetPos.add(horizontalDeviationVector);

        // d. 设置 getPosTowards 的搜索半径和角度
        int maxHorizontalSearchRadiusBlocks = 4;  // 在这么大范围内随机采样
        int maxVerticalSearchRadiusBlocks   = 2;   // 高度能接受至少2格的落差和爬升

        double maxAngularDeviation = Math.PI / 2; // 目标点的方向可以与“直接朝向目标”的方向偏离90度以内

        // --- 5. 使用 DefaultRandomPos.getPosTowards，找不到时退回领导者的巡逻目标点 ---
        Vec3 pathableTarget = DefaultRandomPos.getPosTowards(
                follower,
                maxHorizontalSearchRadiusBlocks,
                maxVerticalSearchRadiusBlocks,
                virtualFollowerPositionTarget,
                maxAngularDeviation
        );

        // The random pick can fail; the leader's patrol point is then returned, so a caller
        // passing a non-null patrol point always gets a point back.
        if (pathableTarget != null) {
            return pathableTarget;
        } else {
            return leaderPatrolTargetPos;
        }
    }

    @Override
    public void tick() {
        // 确保Leader仍然存在且存活
        if (leader == null || !leader.isAlive() ) {
            // Calls stop directly to clear the leader and the cache; the selector ends the goal
            // through canContinueToUse.
            stop();
            return;
        }

        LivingEntity leaderTarget = leader.getTarget();
        // While the leader fights, the follower takes the same target and skips movement, which
        // makes canContinueToUse end the goal.
        if (leaderTarget != null) {
            if (!Objects.equals(follower.getTarget(), leaderTarget)) {
                follower.setTarget(leaderTarget);
            }
            return;
        }

        Vec3 leaderPatrolTargetPos = leader.getLeaderPatrolGoalTargetPosition();
        boolean leaderIsCurrentlyMoving = leader.isLeaderActivelyPatrolling();
        double distanceToLeaderSq = follower.distanceToSqr(leader);

        // ---- 速度匹配逻辑 ----
        // 获取领导者的绝对移动速度
        double leaderAbsoluteSpeed = leader.getAttributeValue(Attributes.MOVEMENT_SPEED) *
                leader.getNavigationSpeedMultiplier();

        // 获取追随者基础移动速度
        double followerBaseSpeed = follower.getAttributeValue(Attributes.MOVEMENT_SPEED);

        // 计算追随者应采用的速度倍数，使其实际移动速度接近 leaderAbsoluteSpeed
        double necessaryFollowerSpeedMultiplier = 1.0; // 默认不改变
        // Example: leader speed 0.3 with multiplier 1.0 gives 0.3. A follower base speed of 0.25
        // then yields multiplier 1.2, and catch-up mode uses 1.2 * 1.25 = 1.5.
        if (followerBaseSpeed > 0.001) { // 避免除以零
            // 我们希望：followerBaseSpeed * necessaryFollowerSpeedMultiplier ≈ leaderAbsoluteSpeed
            necessaryFollowerSpeedMultiplier = leaderAbsoluteSpeed / followerBaseSpeed;
        } else {
            // 追随者基础速度几乎为0时，使用追随者自身的导航速度倍数
            necessaryFollowerSpeedMultiplier = follower.getNavigationSpeedMultiplier();
        }

        if (leaderPatrolTargetPos != null) {
            if (leaderIsCurrentlyMoving) {
                this.hasReachedLeaderCurrentTarget = false;

                // More than 15 blocks behind, the follower paths straight to the leader and drops
                // the cache, so a new offset is built once it is back within range.
                if (distanceToLeaderSq > CATCH_UP_DISTANCE_SQ) {
                    // 追赶模式：直接移动到领导者处，使用匹配速度的倍数
                    follower.getNavigation().moveTo(leader, necessaryFollowerSpeedMultiplier * 1.25); // 稍微提高追赶速度
                    this.currentOffsetNavTarget = null;
                    this.previousLeaderPatrolTargetForOffset = null;
                } else {
                    // 正常跟随模式：计算并移动到偏移后的目标位置
                    boolean shouldRecalculateOffset = false;
                    if (this.currentOffsetNavTarget == null || this.previousLeaderPatrolTargetForOffset == null) {
                        shouldRecalculateOffset = true;
                    } else {
                        // A patrol point that moved more than 0.5 blocks (0.25 squared) means a
                        // new leg, so the offset is rebuilt.
                        if (this.previousLeaderPatrolTargetForOffset.distanceToSqr(leaderPatrolTargetPos) > 0.25) {
                            shouldRecalculateOffset = true;
                        } else {
                            BlockPos currentNavBlockTarget = follower.getNavigation().getTargetPos();
                            // After the path ends, the offset is rebuilt in two cases:
                            // navigation's target block is missing or not within 1.5 blocks of the
                            // offset block, or the follower already stands within 2 blocks of it.
                            if (follower.getNavigation().isDone()){
                                if(currentNavBlockTarget == null || ! BlockPos.containing(currentOffsetNavTarget).closerThan(currentNavBlockTarget, 1.5)) {
                                    shouldRecalculateOffset = true;
                                } else if (BlockPos.containing(currentOffsetNavTarget).closerThan(follower.blockPosition(), 2.0)) {
                                    shouldRecalculateOffset = true;
                                }
                            }
                        }
                    }

                    if (shouldRecalculateOffset) {
                        currentOffsetNavTarget = calculateOffsetLeaderTarget(follower, leaderPatrolTargetPos, leader);
                        previousLeaderPatrolTargetForOffset = leaderPatrolTargetPos;
                    }

                    // Arrival is measured against the leader's patrol point, not the offset point;
                    // within 2.5 blocks the follower stops and clears the cache.
                    if (follower.distanceToSqr(leaderPatrolTargetPos) <= TARGET_REACHED_THRESHOLD_SQ) {
                        if(!hasReachedLeaderCurrentTarget) {
                            follower.getNavigation().stop();
                            hasReachedLeaderCurrentTarget = true;
                            currentOffsetNavTarget = null;
                            previousLeaderPatrolTargetForOffset = null;
                        }
                    } else if (currentOffsetNavTarget != null) {
                        BlockPos currentNavBlockTarget = follower.getNavigation().getTargetPos();
                        // A new moveTo is issued only when navigation has no target, its target
                        // block centre is more than 0.5 blocks off the offset point, or the path
                        // has ended, so a running path is not restarted every tick.
                        boolean needsNewPathInstruction = false;
                        if (currentNavBlockTarget == null) {
                            needsNewPathInstruction = true;
                        } else {
                            Vec3 currentNavVec3Target = Vec3.atCenterOf(currentNavBlockTarget);
                            if (currentOffsetNavTarget.distanceToSqr(currentNavVec3Target) > 0.25) {
                                needsNewPathInstruction = true;
                            }
                        }
                        if (needsNewPathInstruction || follower.getNavigation().isDone()) {
                            // 寻路移动：使用匹配速度的倍数
                            follower.getNavigation().moveTo(currentOffsetNavTarget.x, currentOffsetNavTarget.y, currentOffsetNavTarget.z, necessaryFollowerSpeedMultiplier);
                        }
                    }
                }
            } else { // Leader已到达其目标点或未移动
                // With the leader stopped, the follower keeps walking to its offset point until
                // within 2.5 blocks, using the same re-path rule as the moving branch.
                if (currentOffsetNavTarget != null && follower.distanceToSqr(currentOffsetNavTarget) > TARGET_REACHED_THRESHOLD_SQ) {
                    BlockPos currentNavBlockTarget = follower.getNavigation().getTargetPos();
                    boolean needsNewPathInstruction = false;
                    if (currentNavBlockTarget == null) {
                        needsNewPathInstruction = true;
                    } else {
                        Vec3 currentNavVec3Target = Vec3.atCenterOf(currentNavBlockTarget);
                        if (currentOffsetNavTarget.distanceToSqr(currentNavVec3Target) > 0.25) {
                            needsNewPathInstruction = true;
                        }
                    }
                    if (needsNewPathInstruction || follower.getNavigation().isDone()) {
                        // 寻路移动：使用匹配速度的倍数
                        follower.getNavigation().moveTo(currentOffsetNavTarget.x, currentOffsetNavTarget.y, currentOffsetNavTarget.z, necessaryFollowerSpeedMultiplier);
                    }
                } else {
                    // Clearing the cache here makes the next moving tick rebuild the offset from
                    // the leader's current patrol point.
                    currentOffsetNavTarget = null;
                    previousLeaderPatrolTargetForOffset = null;

                    if (!follower.getNavigation().isDone() && !hasReachedLeaderCurrentTarget) {
                        // A running path that ends within 1 block of the leader's patrol point is
                        // stopped and counted as arrived.
                        if (follower.getNavigation().getTargetPos() != null &&
                                leaderPatrolTargetPos.distanceToSqr(Vec3.atCenterOf(follower.getNavigation().getTargetPos())) < 1.0) {
                            follower.getNavigation().stop();
                            hasReachedLeaderCurrentTarget = true;
                        }
                    }

                    // Spacing rule: beyond 8 blocks from the stopped leader with an idle path,
                    // walk to the leader at the follower's own multiplier; under 2 blocks, stop;
                    // in between, nothing new is issued.
                    if (distanceToLeaderSq > MAX_FOLLOW_DISTANCE_SQ && follower.getNavigation().isDone()) {
                        // leader停下且距离过远时，以追随者自身的导航速度倍数追赶leader
                        follower.getNavigation().moveTo(leader, follower.getNavigationSpeedMultiplier());
                    } else if (distanceToLeaderSq < MIN_FOLLOW_DISTANCE_SQ) {
                        follower.getNavigation().stop();
                    }
                    if(follower.distanceToSqr(leaderPatrolTargetPos) <= TARGET_REACHED_THRESHOLD_SQ) {
                        hasReachedLeaderCurrentTarget = true;
                    }
                }
            }
        } else { // Leader没有有效的巡逻目标
            // With no patrol point the follower halts and drops its cache; canContinueToUse ends
            // the goal on the same condition.
            if (!follower.getNavigation().isDone()) {
                follower.getNavigation().stop();
            }
            this.currentOffsetNavTarget = null;
            this.previousLeaderPatrolTargetForOffset = null;
        }
    }

}

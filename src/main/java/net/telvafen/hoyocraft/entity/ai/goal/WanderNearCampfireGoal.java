/*
 * Goal that keeps a mob near lit campfires. Periodically it looks for a lit
 * ModBlocks.HILICHURL_CAMPFIRE within 64 blocks and, if the mob is more than 24 blocks away, paths
 * to a standable spot about 4 blocks from it. Otherwise, on a 1-in-wanderExecutionChance roll, it
 * wanders around the nearest lit campfire. canUse picks the anchor campfire, the target point and
 * the return flag; start issues the path and head turn; tick keeps the head aimed.
 * canContinueToUse ends the run when navigation finishes or the anchor is no longer lit, and stop
 * clears all three fields so each run starts fresh.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public class WanderNearCampfireGoal extends Goal {

    protected final GenshinEntity mob;
    private final double speedModifier;
    /**
     * Campfire the current run is centered on; null between runs and when no campfire was found.
     */
    @Nullable private BlockPos anchorCampfirePos;
    @Nullable private Vec3 targetPos;
    /**
     * The wander roll succeeds once in this many tries; it is clamped to at least 1 so nextInt
     * always gets a positive bound.
     */
    private final int wanderExecutionChance;

    private static final double WANDER_RADIUS_NEAR_CAMP = 24.0;
    /**
     * Squared distances avoid square roots when compared with distanceToSqr: 20*20 = 400, so
     * within 20 blocks the mob picks a spot in the camp disk, and farther out it first steps
     * toward the campfire.
     */
    private static final double WANDER_APPROACH_THRESHOLD_SQ = 20.0 * 20.0;

    /**
     * Past 24 blocks (576 squared) a lit mod campfire triggers a return trip;
     * findRandomTargetInCampRadius reuses this bound to keep wander spots within 24 blocks of the
     * campfire.
     */
    private static final double RETURN_TO_CAMP_TRIGGER_DISTANCE_SQ = 24.0 * 24.0;
    private static final double RETURN_TO_CAMP_MAX_SEARCH_RADIUS = 64.0;
    private static final double RETURN_TO_CAMP_TARGET_OFFSET = 4.0;

    /**
     * Counts down once per canUse call that gets past the early exits; at zero a return check runs
     * and the counter is refilled to 300..499.
     */
    private int returnToCampCooldownTicks;
    private static final int RETURN_TO_CAMP_COOLDOWN_BASE = 15 * 20;
    private static final int RETURN_TO_CAMP_COOLDOWN_RANDOM = 10 * 20;

    /**
     * True only while heading back to the mod campfire; it makes start and tick look at the
     * campfire rather than at the destination.
     */
    private boolean isReturningToSpecificCamp;

    public WanderNearCampfireGoal(GenshinEntity pMob, double pSpeedModifier) {
        this(pMob, pSpeedModifier, 100);
    }

    public WanderNearCampfireGoal(GenshinEntity pMob, double pSpeedModifier, int pWanderExecutionChance) {
        this.mob = pMob;
        this.speedModifier = pSpeedModifier;
        this.wanderExecutionChance = Math.max(1, pWanderExecutionChance);
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        // A random initial value of 0..74 staggers the first return check between mobs created at
        // the same time.
        this.returnToCampCooldownTicks = pMob.getRandom().nextInt(15 * 5);
    }

    /**
     * Nearest-first search for a lit ModBlocks.HILICHURL_CAMPFIRE in a box of searchRadius
     * horizontally and half that vertically (64 and 32 here); vanilla campfires don't count, and
     * the client side always gets empty.
     */
    private Optional<BlockPos> findSpecificHilichurlCampfire(double searchRadius) {
        if (this.mob.level().isClientSide()) {
            return Optional.empty();
        }
        return BlockPos.findClosestMatch(this.mob.blockPosition(), (int) searchRadius, (int)(searchRadius / 2),
                pos -> {
                    BlockState blockState = this.mob.level().getBlockState(pos);
                    return blockState.is(ModBlocks.HILICHURL_CAMPFIRE.get()) &&
                            blockState.hasProperty(CampfireBlock.LIT) &&
                            blockState.getValue(CampfireBlock.LIT);
                }
        );
    }

    private Optional<BlockPos> findAnyNearbyLitCampfireForWandering(double searchRadius) {
        return GenshinEntity.findClosestLitCampfire(this.mob, searchRadius);
    }

    @Nullable
    private Vec3 findSafeSpotNearTarget(BlockPos targetBlock, double desiredHorizontalDistance) {
        RandomSource random = this.mob.getRandom();

        for (int i = 0; i < 10; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The cast truncates toward zero: at distance 4 and angle π/3 the offsets are (int)2.0
            // = 2 on x and (int)3.46 = 3 on z.
            int xOff = (int) (Math.cos(angle) * desiredHorizontalDistance);
            int zOff = (int) (Math.sin(angle) * desiredHorizontalDistance);

            BlockPos potentialNavPos = targetBlock.offset(xOff, 0, zOff);
            // The heightmap gives the first block above the column's top motion-blocking, non-leaf
            // block, so terrain height replaces targetBlock's y.
            BlockPos groundPos = this.mob.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, potentialNavPos);

            // A spot qualifies when the block under it has a sturdy top face and the spot and the
            // block above it are empty, giving two blocks of headroom.
            if (this.mob.level().getBlockState(groundPos.below()).isFaceSturdy(this.mob.level(), groundPos.below(), Direction.UP) &&
                    this.mob.level().isEmptyBlock(groundPos) &&
                    this.mob.level().isEmptyBlock(groundPos.above())) {
                if (!groundPos.equals(targetBlock)) {
                    return Vec3.atBottomCenterOf(groundPos);
                }
            }
        }
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Fallback steps the distance rounded up (4 for 4.0) straight out in each horizontal
            // direction.
            BlockPos adjacentPos = targetBlock.relative(dir, (int)Math.ceil(desiredHorizontalDistance));
            BlockPos groundPos = this.mob.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, adjacentPos);
            if (this.mob.level().getBlockState(groundPos.below()).isFaceSturdy(this.mob.level(), groundPos.below(), Direction.UP) &&
                    this.mob.level().isEmptyBlock(groundPos) &&
                    this.mob.level().isEmptyBlock(groundPos.above())) {
                if (!groundPos.equals(targetBlock)) {
                    return Vec3.atBottomCenterOf(groundPos);
                }
            }
        }
        return null;
    }

    @Override
    public boolean canUse() {
        if (this.mob.getTarget() != null || this.mob.isVehicle() || !this.mob.onGround()) {
            return false;
        }
        // Yields to the patrol or ritual goals when leading, and to following the leader
        // otherwise.
        if (this.mob.isLeader() && (this.mob.isPatrolGoalActive() || this.mob.isCampfireRitualGoalActive())) {
            return false;
        }
        if (!this.mob.isLeader() && this.mob.isFollowingLeaderGoalActive()) {
            return false;
        }

        // The countdown lives in canUse, not tick, so it only advances while the goal is being
        // considered.
        if (this.returnToCampCooldownTicks > 0) {
            this.returnToCampCooldownTicks--;
        } else {
            // Refilling before the search means a failed search still waits the full 300..499
            // calls before retrying.
            this.returnToCampCooldownTicks = RETURN_TO_CAMP_COOLDOWN_BASE + this.mob.getRandom().nextInt(RETURN_TO_CAMP_COOLDOWN_RANDOM);

            Optional<BlockPos> specificCampOpt = findSpecificHilichurlCampfire(RETURN_TO_CAMP_MAX_SEARCH_RADIUS);
            if (specificCampOpt.isPresent()) {
                BlockPos campPos = specificCampOpt.get();
                // Closer mobs skip the return and fall through to ordinary wandering.
                if (this.mob.distanceToSqr(Vec3.atCenterOf(campPos)) > RETURN_TO_CAMP_TRIGGER_DISTANCE_SQ) {
                    Vec3 navPoint = findSafeSpotNearTarget(campPos, RETURN_TO_CAMP_TARGET_OFFSET);
                    if (navPoint != null) {
                        this.anchorCampfirePos = campPos;
                        this.targetPos = navPoint;
                        this.isReturningToSpecificCamp = true; // 标记为特定营地返回
                        return true; // 开始返回特定营地
                    }
                }
            }
        }
        // Any path past here is a plain wander, so a stale return flag must not steer the head.
        this.isReturningToSpecificCamp = false; // 未在返回特定营地

        if (this.mob.getRandom().nextInt(this.wanderExecutionChance) != 0) {
            return false;
        }

        // Wandering uses the entity's shared lit-campfire lookup within 24 blocks.
        Optional<BlockPos> foundAnyCampOpt = findAnyNearbyLitCampfireForWandering(WANDER_RADIUS_NEAR_CAMP);
        if (foundAnyCampOpt.isEmpty()) {
            this.anchorCampfirePos = null;
            return false;
        }
        this.anchorCampfirePos = foundAnyCampOpt.get();

        // At 15 blocks (225 ≤ 400) a point in the camp disk is chosen; at 30 blocks (900) the mob
        // first tries a step of up to 16 blocks toward the campfire within π/2 of its direction,
        // then falls back to the 0.9 ring.
        if (this.mob.distanceToSqr(Vec3.atCenterOf(this.anchorCampfirePos)) <= WANDER_APPROACH_THRESHOLD_SQ) {
            this.targetPos = this.findRandomTargetInCampRadius(false);
        } else {
            this.targetPos = DefaultRandomPos.getPosTowards(this.mob, 16, 7, Vec3.atCenterOf(this.anchorCampfirePos), Math.PI / 2.0);
            if (this.targetPos == null) {
                this.targetPos = this.findRandomTargetInCampRadius(true);
            }
        }
        return this.targetPos != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.mob.getTarget() != null || this.mob.isVehicle() || this.anchorCampfirePos == null) {
            return false;
        }
        if (this.mob.isLeader() && (this.mob.isPatrolGoalActive() || this.mob.isCampfireRitualGoalActive())) {
            return false;
        }
        if (!this.mob.isLeader() && this.mob.isFollowingLeaderGoalActive()) {
            return false;
        }

        BlockState anchorState = this.mob.level().getBlockState(this.anchorCampfirePos);
        // The anchor is rechecked on every call and may be the mod campfire or a vanilla one; the
        // run ends once it is broken, replaced or unlit.
        boolean anchorValid = (anchorState.is(ModBlocks.HILICHURL_CAMPFIRE.get()) || anchorState.is(Blocks.CAMPFIRE)) &&
                anchorState.hasProperty(CampfireBlock.LIT) &&
                anchorState.getValue(CampfireBlock.LIT);
        // Ending on a finished or failed path makes each run a single trip.
        return anchorValid && !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        if (this.targetPos != null) {
            this.mob.getNavigation().moveTo(
                    this.targetPos.x,
                    this.targetPos.y,
                    this.targetPos.z,
                    this.speedModifier);

            if (this.isReturningToSpecificCamp && this.anchorCampfirePos != null) {
                this.mob.getLookControl().setLookAt(
                        this.anchorCampfirePos.getX() + 0.5,
                        this.anchorCampfirePos.getY() + this.mob.getEyeHeight(),
                        this.anchorCampfirePos.getZ() + 0.5,
                        10.0F, this.mob.getMaxHeadXRot()
                );
            } else {
                this.mob.getLookControl().setLookAt(
                        this.targetPos.x,
                        this.targetPos.y + this.mob.getEyeHeight(),
                        this.targetPos.z,
                        10.0F, this.mob.getMaxHeadXRot()
                );
            }
        }
    }

    @Override
    public void stop() {
        // Stopping navigation keeps the mob from finishing this path after another goal takes
        // over.
        this.mob.getNavigation().stop();
        this.targetPos = null;
        this.anchorCampfirePos = null;
        this.isReturningToSpecificCamp = false;
    }

    @Override
    public void tick() {
        if (this.anchorCampfirePos == null) {
            return;
        }

        // The look is repeated on every tick of travel so the head keeps following the campfire or
        // the destination.
        if (!this.mob.getNavigation().isDone()) {
            if (this.isReturningToSpecificCamp && this.anchorCampfirePos != null) {
                this.mob.getLookControl().setLookAt(
                        this.anchorCampfirePos.getX() + 0.5,
                        this.anchorCampfirePos.getY() + this.mob.getEyeHeight(),
                        this.anchorCampfirePos.getZ() + 0.5,
                        10.0F, this.mob.getMaxHeadXRot()
                );
            } else if (this.targetPos != null) {
                this.mob.getLookControl().setLookAt(
                        this.targetPos.x,
                        this.targetPos.y + this.mob.getEyeHeight(),
                        this.targetPos.z,
                        10.0F, this.mob.getMaxHeadXRot()
                );
            }
        }

        // canContinueToUse ends the run on the same condition, so the flag is only cleared here if
        // tick runs first.
        if (this.mob.getNavigation().isDone() && this.isReturningToSpecificCamp) {
            this.isReturningToSpecificCamp = false;
        }
    }

    @Nullable
    protected Vec3 findRandomTargetInCampRadius(boolean isFallbackFromApproach) {
        if (this.anchorCampfirePos == null) {
            return null;
        }
        RandomSource random = this.mob.getRandom();
        for (int i = 0; i < 10; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            // The square root spreads points evenly over the disk's area: a draw of 0.25 gives
            // 0.5, a radius of 12. The fallback fixes the factor at 0.9, a point 21.6 blocks out.
            double radiusFactor = isFallbackFromApproach ? 0.9 : Math.sqrt(random.nextDouble());
            double radius = radiusFactor * WANDER_RADIUS_NEAR_CAMP;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            BlockPos potentialTargetBlockPos = BlockPos.containing(
                    this.anchorCampfirePos.getX() + offsetX,
                    this.anchorCampfirePos.getY(),
                    this.anchorCampfirePos.getZ() + offsetZ
            );
            Vec3 pathablePos = DefaultRandomPos.getPosTowards(this.mob, 10, 7, Vec3.atBottomCenterOf(potentialTargetBlockPos), Math.PI);
            // The helper measures from the mob, so the result is rechecked against the 576
            // squared-block limit around the campfire center.
            if (pathablePos != null && Vec3.atCenterOf(this.anchorCampfirePos).distanceToSqr(pathablePos) <= RETURN_TO_CAMP_TRIGGER_DISTANCE_SQ) {
                return pathablePos;
            }
        }
        return null;
    }
}

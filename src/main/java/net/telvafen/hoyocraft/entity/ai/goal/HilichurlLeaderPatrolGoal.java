package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

/**
 * Sends a leader on a march of up to 15 legs along one fixed direction when no lit hilichurl
 * campfire is within 32 blocks. A completed march sets the campfire ritual flag.
 */
public class HilichurlLeaderPatrolGoal extends Goal {
    protected final GenshinEntity mob;
    private final double speedMultiplier;
    private final int executionInterval;
    private int generalCooldown;

    @Nullable
    private Vec3 currentLegTargetPos;
    @Nullable
    private Vec3 overallPatrolDirection;
    @Nullable
    private Vec3 lastLegActualEndPoint;
    private float originalWaterPathfindingMalus;
    /**
     * 0 means idle. The goal continues only while this is non-zero.
     */
    private int currentLegNumber; // Leg 1 to TOTAL_PATROL_LEGS

    private static final int TOTAL_PATROL_LEGS = 15;
    private static final int PATROL_INITIAL_LEG_HORIZONTAL_RADIUS = 70;
    private static final int PATROL_INITIAL_LEG_VERTICAL_RADIUS = 10;
    /**
     * A first leg shorter than 70 × 0.66 = 46.2 blocks is rejected, so every patrol starts with a
     * long move.
     */
    private static final double MIN_INITIAL_LEG_FACTOR = 0.66;

    /**
     * Each later leg aims 70 blocks past the previous end point. The search radius is around the
     * mob, so a leg covers at most about 25 blocks, or 35 on retry.
     */
    private static final int PATROL_SUBSEQUENT_LEG_DISTANCE = 70;
    private static final int SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS = 25;
    private static final int SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS = 8;
    private static final double SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION = Math.PI / 3.5; // Approx 51 degrees

    private static final int RETRY_SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS = 35;
    private static final double RETRY_SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION = Math.PI * 0.4; // Approx 72 degrees

    private static final int NO_CAMPFIRE_CHECK_RADIUS = 32; // Radius to check for campfire for patrol trigger

    public HilichurlLeaderPatrolGoal(GenshinEntity mob, double speedMultiplier, int executionIntervalTicks) {
        this.mob = mob;
        this.speedMultiplier = speedMultiplier;
        // Kept at 1 tick or more.
        this.executionInterval = Math.max(1, executionIntervalTicks);
        this.generalCooldown = 0;
        this.currentLegNumber = 0; // 0 means not actively patrolling/resting after patrol
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private boolean isHilichurlCampfireMissingNearby(double radius) {
        // On the client the campfire counts as missing, so this check never blocks a patrol there.
        if (mob.level().isClientSide()) return true; // Cannot check on client effectively

        // With the default radius the search covers 32 blocks sideways and 16 up and down around
        // the mob.
        Optional<BlockPos> foundCampfire = BlockPos.findClosestMatch(
                mob.blockPosition(),
                (int) radius, // Horizontal search radius
                (int) (radius / 2.0), // Vertical search range (typically smaller)
                blockPos -> {
                    BlockState blockState = mob.level().getBlockState(blockPos);
                    return blockState.is(ModBlocks.HILICHURL_CAMPFIRE.get()) &&
                            blockState.hasProperty(CampfireBlock.LIT) &&
                            blockState.getValue(CampfireBlock.LIT);
                }
        );
        return foundCampfire.isEmpty();
    }

    @Override
    public boolean canUse() {
        // Order matters: the cooldown only counts down on calls that pass the checks above it. It
        // pauses while the mob is mid-patrol, not a leader, has a target or is still moving.
        if (mob.getNeedsToPerformCampfireRitual()) {
            return false;
        }
        // Cannot start a NEW overall patrol if currently mid-patrol (currentLegNumber != 0)
        if (this.currentLegNumber != 0) {
            return false;
        }
        if (!mob.isLeader() || mob.getTarget() != null || !mob.getNavigation().isDone()) {
            return false;
        }
        if (this.generalCooldown > 0) {
            this.generalCooldown--;
            return false;
        }
        // With a lit campfire nearby, the next campfire search waits a full interval.
        if (!isHilichurlCampfireMissingNearby(NO_CAMPFIRE_CHECK_RADIUS)) {
            this.generalCooldown = executionInterval;
            return false;
        }

        Vec3 randomPosForLeg1 = DefaultRandomPos.getPos(mob, PATROL_INITIAL_LEG_HORIZONTAL_RADIUS, PATROL_INITIAL_LEG_VERTICAL_RADIUS);
        if (randomPosForLeg1 != null) {
            double minDistanceSq = (PATROL_INITIAL_LEG_HORIZONTAL_RADIUS * MIN_INITIAL_LEG_FACTOR);
            minDistanceSq *= minDistanceSq;
            // A pick that is too close retries after 20 ticks rather than starting a short patrol.
            if (this.mob.position().distanceToSqr(randomPosForLeg1) < minDistanceSq) {
                this.generalCooldown = 20;
                return false;
            }
            this.currentLegTargetPos = randomPosForLeg1;
            // Leg 1 is measured from where the mob stands now.
            this.lastLegActualEndPoint = this.mob.position(); // Overall patrol starts from current position for leg 1
            return true;
        }
        this.generalCooldown = 20;
        return false;
    }


    @Override
    public boolean canContinueToUse() {
        // Continue if leader, no target, and part of an active patrol (not yet finished all legs)
        return  mob.getTarget() == null && mob.isLeader() && currentLegNumber != 0;
    }

    @Override
    public void start() {
        if (this.currentLegTargetPos == null || lastLegActualEndPoint == null) {
            this.currentLegNumber = 0;
            return;
        }
        // lastLegActualEndPoint was set to the mob's position in canUse, so leg 1 starts from here.
        this.originalWaterPathfindingMalus = mob.getPathfindingMalus(PathType.WATER);
        // The water malus is raised for the whole patrol, and the saved value is restored in
        // stop().
        mob.setPathfindingMalus(PathType.WATER, 100.0F);

        this.currentLegNumber = 1; // Start with leg 1
        // normalize() gives a zero vector when the target equals the start, so the look direction
        // is used instead.
        Vec3 leg1Direction = currentLegTargetPos.subtract(lastLegActualEndPoint).normalize(); // Should be from mob's start to leg1 target
         if (leg1Direction.equals(Vec3.ZERO)) leg1Direction = mob.getLookAngle(); // Fallback if target is pos
        // This direction stays fixed for every later leg, keeping the march straight.
        this.overallPatrolDirection = leg1Direction;


        double actualSpeed = speedMultiplier * mob.getNavigationSpeedMultiplier();
        boolean pathFound = mob.getNavigation().moveTo(currentLegTargetPos.x, currentLegTargetPos.y, currentLegTargetPos.z, actualSpeed);

        if (!pathFound) {
            stop();
            // stop() sets a cooldown first, and this line replaces it. Example: an interval of 300
            // gives 100 to 199 ticks.
            this.generalCooldown = executionInterval / 3 + mob.getRandom().nextInt(executionInterval / 3);
            return;
        }
        this.mob.isSignalingPatrol = true;
        this.mob.patrolSignalTicks = GenshinEntity.PATROL_SIGNAL_DURATION_TICKS;
    }

    @Override
    public void tick() {
        // Safeguard
        if (overallPatrolDirection == null || lastLegActualEndPoint == null || this.currentLegNumber == 0) {
            if (this.currentLegNumber != 0) {
                System.out.println("[HLPG Error] " + mob.getName().getString() + " tick: Inconsistent state (leg=" + currentLegNumber + ", dir/lastEnd null). Stopping.");
                stop();
            }
            return;
        }
         if (currentLegTargetPos != null) {
            mob.getLookControl().setLookAt(currentLegTargetPos.x, currentLegTargetPos.y + mob.getEyeHeight(), currentLegTargetPos.z, 10.0f, mob.getMaxHeadXRot());
         }

        boolean currentLegSegmentMovementDone = false;
        if (currentLegTargetPos == null) currentLegSegmentMovementDone = true; // Leg was skipped
        else if (mob.getNavigation().isDone()) currentLegSegmentMovementDone = true;
        else if (mob.position().distanceToSqr(currentLegTargetPos) < (2.5 * 2.5)) {
            currentLegSegmentMovementDone = true;
            mob.getNavigation().stop();
        }

        if (currentLegSegmentMovementDone) {
            // The planned point is taken as the end point even if navigation finished short of it.
            // After a skipped leg the end point stays put, so the next leg is aimed from the same
            // place.
            if (currentLegTargetPos != null && (mob.getNavigation().isDone() || mob.position().distanceToSqr(currentLegTargetPos) < (2.5*2.5))) {
                 this.lastLegActualEndPoint = currentLegTargetPos; // Accept the planned point as reached
            }

            if (currentLegNumber < TOTAL_PATROL_LEGS) {
                int legToSetUp = currentLegNumber + 1;

                // Use overallPatrolDirection for consistent marching path
                Vec3 desiredNextPoint = lastLegActualEndPoint.add(overallPatrolDirection.scale(PATROL_SUBSEQUENT_LEG_DISTANCE));

                Vec3 foundTargetForNextLeg = findPathablePointForLeg(desiredNextPoint);

                // Skipped legs still count, so the march ends after leg 15 whatever happened.
                currentLegNumber = legToSetUp; // Increment leg number *before* checking result for next action

                if (foundTargetForNextLeg != null) {
                    currentLegTargetPos = foundTargetForNextLeg;
                    double actualSpeed = speedMultiplier * mob.getNavigationSpeedMultiplier();
                    if (!mob.getNavigation().moveTo(currentLegTargetPos.x, currentLegTargetPos.y, currentLegTargetPos.z, actualSpeed)) {
                        // A leg without a target is treated as done on the next tick.
                        System.out.println("    [HLPG] Failed to *initiate navigation* for Leg " + currentLegNumber + " to " + currentLegTargetPos + ". This leg will be effectively skipped.");
                        // Nullify target, so the next tick sets up the following leg from here.
                        currentLegTargetPos = null;
                        mob.getNavigation().stop();
                    }
                } else {
                    // findPathablePointForLeg returned null, effectively skipping this leg.
                    System.out.println("    [HLPG] Could not find any navigable point for Leg " + currentLegNumber + ". This leg is SKIPPED.");
                    currentLegTargetPos = null; // No target for this leg
                    mob.getNavigation().stop();
                    // The next tick sets up the following leg, or stops if this was the last one.
                }
            } else { // currentLegNumber >= TOTAL_PATROL_LEGS, so all legs are done (or attempted)
                // Reaching this with leg 15 done is what sets the ritual flag in stop().
                stop();
            }
        }
    }

    @Nullable
    private Vec3 findPathablePointForLeg(Vec3 desiredPoint) {
        // Three tries: 25 blocks within about 51 degrees, then 35 blocks within about 72 degrees,
        // then 35 blocks toward a point only 23.1 blocks ahead.
        Vec3 target = DefaultRandomPos.getPosTowards(mob,
                SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS,
                SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS,
                desiredPoint, SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION);
        if (target == null) {
            target = DefaultRandomPos.getPosTowards(mob,
                    RETRY_SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS,
                    SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS,
                    desiredPoint, RETRY_SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION);
        }
        if (target == null && lastLegActualEndPoint != null && overallPatrolDirection != null) {
            // Fallback: try a closer point along the patrol direction if primary and retry fail
            Vec3 shorterDesiredNextPoint = lastLegActualEndPoint.add(overallPatrolDirection.scale(PATROL_SUBSEQUENT_LEG_DISTANCE * 0.33));
            target = DefaultRandomPos.getPosTowards(mob,
                    RETRY_SUBSEQUENT_LEG_SEARCH_HORIZONTAL_RADIUS, SUBSEQUENT_LEG_SEARCH_VERTICAL_RADIUS,
                    shorterDesiredNextPoint, RETRY_SUBSEQUENT_LEG_MAX_ANGLE_DEVIATION);
        }
        return target;
    }

    @Override
    public void stop() {
        // Read before the reset below, since it decides the ritual flag and the cooldown.
        boolean wasActuallyPatrolling = (this.currentLegNumber != 0); // Check before resetting currentLegNumber
        mob.getNavigation().stop();
        mob.setPathfindingMalus(PathType.WATER, originalWaterPathfindingMalus);

        // A finished march sets the ritual flag and waits only 20 ticks. Any other stop waits from
        // half an interval up to one tick short of a full one, for example 100 to 199 ticks for an
        // interval of 200. A stop with no patrol running, such as the selector's call after
        // start() found no path, keeps a cooldown already set.
        if (wasActuallyPatrolling && this.currentLegNumber >= TOTAL_PATROL_LEGS) {
            this.mob.setNeedsToPerformCampfireRitual(true);
            this.generalCooldown = 20;
        } else if (wasActuallyPatrolling) { // Stopped mid-patrol
            this.generalCooldown = executionInterval / 2 + mob.getRandom().nextInt(executionInterval / 2);
        } else if (this.generalCooldown <= 0) { // Not patrolling (e.g., canUse failed or was about to start)
            this.generalCooldown = executionInterval / 2 + mob.getRandom().nextInt(executionInterval / 2);
        }

        this.currentLegTargetPos = null;
        this.overallPatrolDirection = null;
        this.lastLegActualEndPoint = null;
        this.currentLegNumber = 0;

        // Safety net for signal flags
        this.mob.isSignalingPatrol = false;
        if (this.mob.patrolSignalTicks > 0) {
            this.mob.patrolSignalTicks = 0;
        }

    }

    /**
     * Null while idle and during skipped legs.
     */
    @Nullable
    public Vec3 getCurrentLegTargetPos() { return currentLegTargetPos; }
}

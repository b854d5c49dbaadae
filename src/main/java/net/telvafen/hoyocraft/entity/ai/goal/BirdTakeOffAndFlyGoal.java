/*
 * Lifts a grounded bird into the air and ends once it has climbed about 15 blocks. canUse is
 * called while the bird is on land, out of water, unridden, untargeted and not FLYING. It fires
 * when a survival player is within 6 blocks on one of its 30-call scans, or when a random cooldown
 * of 400 to 600 calls runs out. start switches to FLYING, aims 3 blocks ahead and 15 up, and
 * pushes the bird forward and upward. tick keeps it aimed and re-paths until the height is near,
 * then sets hasCompletedInitialAscent, which ends this goal and is what the wandering and landing
 * goals wait for.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.custom.animal.birds.BirdEntity;

/**
 * 鸟类 AI 目标：当鸟在地面上并且满足起飞条件时，启动飞行并开始向上爬升。
 */
public class BirdTakeOffAndFlyGoal extends Goal {

    protected final BirdEntity bird;
    protected final double speedModifier;

    // --- 起飞检测相关 ---
    private int flightCooldown;
    private final int baseCooldownTicks = 400;
    private final int randomCooldownAddition = 200;
    private int playerScanCooldown;
    private static final int PLAYER_SCAN_INTERVAL = 30;
    private static final double PLAYER_DETECTION_RANGE = 6.0;
    private boolean triggeredByPlayer = false;

    // --- 爬升相关 ---
    private Vec3 takeOffTargetPos;
    private boolean reachedTakeOffAltitude;
    /**
     * Added to the block Y: a bird in block 64 targets y 79 and counts as arrived from y 78.5.
     */
    private static final double ASCENT_HEIGHT = 15.0;
    private static final double FORWARD_ASCENT_POWER = 0.5;

    public BirdTakeOffAndFlyGoal(BirdEntity bird, double speed, double minYIncrease, double maxYIncrease) {
        this.bird = bird;
        this.speedModifier = speed;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));

        // 400 plus nextInt(201) gives 400 to 600. The scan offset of 0 to 29 below keeps separate
        // birds from scanning on the same call.
        this.flightCooldown = baseCooldownTicks + this.bird.getRandom().nextInt(randomCooldownAddition + 1);
        this.playerScanCooldown = this.bird.getRandom().nextInt(PLAYER_SCAN_INTERVAL);
    }

    @Override
    public boolean canUse() {
        if (!(this.bird.onGround() && !this.bird.isInWater() && !this.bird.isVehicle() && this.bird.getTarget() == null)) {
            return false;
        }
        if (this.bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING) {
            return false;
        }

        // A hit returns true before flightCooldown is touched. A miss waits another 30 calls and
        // falls through to the random timer in the same call.
        if (this.playerScanCooldown <= 0) {
            this.playerScanCooldown = PLAYER_SCAN_INTERVAL;
            Player nearestPlayer = this.bird.level().getNearestPlayer(this.bird.getX(), this.bird.getY(), this.bird.getZ(), PLAYER_DETECTION_RANGE, false);
            if (nearestPlayer != null && !nearestPlayer.isCreative() && !nearestPlayer.isSpectator()) {
                this.triggeredByPlayer = true;
                return true;
            }
        } else {
            this.playerScanCooldown--;
        }

        if (this.flightCooldown > 0) {
            // Decremented once per call that reaches here, so the delay counts canUse calls rather
            // than ticks.
            this.flightCooldown--;
            return false;
        }
        this.triggeredByPlayer = false;
        return true;
    }

    @Override
    public void start() {
        // Set before anything else because canContinueToUse requires FLYING.
        this.bird.setCurrentFlightMode(BirdEntity.FlightMode.FLYING);
        this.bird.getNavigation().stop();

        BlockPos currentBlockPos = this.bird.blockPosition();
        Vec3 lookVector = this.bird.getLookAngle().normalize();
        double targetY = currentBlockPos.getY() + ASCENT_HEIGHT;
        double conceptualForwardDistance = 3.0;
        double targetX = this.bird.getX() + lookVector.x * conceptualForwardDistance;
        double targetZ = this.bird.getZ() + lookVector.z * conceptualForwardDistance;
        this.takeOffTargetPos = new Vec3(targetX, targetY, targetZ);
        this.reachedTakeOffAltitude = false;

        this.bird.getNavigation().moveTo(this.takeOffTargetPos.x, this.takeOffTargetPos.y, this.takeOffTargetPos.z, this.speedModifier);

        double initialUpwardPush = 0.2;
        // Example: facing +X, the bird gets (0.5, 0.2, 0) at once, on top of the path to the point
        // 3 blocks ahead. The Y of the look vector is not used for the push.
        this.bird.setDeltaMovement(lookVector.x * FORWARD_ASCENT_POWER, initialUpwardPush, lookVector.z * FORWARD_ASCENT_POWER);
        this.bird.triggerHurtMarkedForSync();

        if (this.triggeredByPlayer) {
            // Player-triggered takeoffs get 200, so a bird flushed by a player may take off again
            // sooner.
            this.flightCooldown = baseCooldownTicks / 2;
        } else {
            this.flightCooldown = baseCooldownTicks + this.bird.getRandom().nextInt(randomCooldownAddition + 1);
        }
    }

    @Override
    public boolean canContinueToUse() {
        // Once tick sets reachedTakeOffAltitude this returns false, and the goal stops while the
        // bird is still FLYING.
        return !this.reachedTakeOffAltitude && this.bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING && this.bird.getTarget() == null && this.bird.isAlive();
    }

    @Override
    public void tick() {
        if (this.takeOffTargetPos == null) {
            // A missing target is treated as done, which ends the goal at the next continue check.
            this.reachedTakeOffAltitude = true;
            return;
        }

        this.bird.getLookControl().setLookAt(this.takeOffTargetPos.x, this.takeOffTargetPos.y, this.takeOffTargetPos.z, this.bird.getMaxHeadYRot(), this.bird.getMaxHeadXRot());

        if (this.bird.getY() >= this.takeOffTargetPos.y - 0.5) {
            this.reachedTakeOffAltitude = true;
            this.bird.hasCompletedInitialAscent = true;
        } else if (this.bird.getNavigation().isDone()) {
            // A path that ended below the target height is requested again, rather than ending the
            // climb.
            this.bird.getNavigation().moveTo(this.takeOffTargetPos.x, this.takeOffTargetPos.y, this.takeOffTargetPos.z, this.speedModifier);
        }
    }

    @Override
    public void stop() {
        this.bird.getNavigation().stop();

        // This is checked before the flag is cleared below. Only a climb cut short, for example by
        // gaining a target, sends the bird back to GROUNDED.
        if (!this.reachedTakeOffAltitude && this.bird.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING) {
            this.bird.setCurrentFlightMode(BirdEntity.FlightMode.GROUNDED);
        }

        this.takeOffTargetPos = null;
        this.reachedTakeOffAltitude = false;
    }
}

package net.telvafen.hoyocraft.entity.ai.goal;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.custom.animal.birds.BirdEntity;
import net.telvafen.hoyocraft.entity.custom.animal.birds.finch.FinchEntity;

/**
 * Hops towards each waypoint on the ground. In flight it eases its velocity towards the target.
 */
public class FinchMoveControl extends MoveControl {
    private final FinchEntity finch;
    private int groundMoveCooldown;
    private static final int MAX_GROUND_MOVE_COOLDOWN_TICKS = 4; // Approx 0.2s @ 20TPS
    private boolean hasHoppedThisGroundCycle; // Flag to track if a hop has been initiated in the current "move to waypoint" cycle
    private static final float FORWARD_HOP_STRENGTH = 0.19f;
    private final int maxTurnAerial; // Max degrees of turn per tick when flying
    private final boolean allowDownwardFlight; // Whether flight may take the finch down towards a lower target

    /**
     * maxTurnDegrees caps the yaw change per tick while flying only. Turning on the ground is
     * fixed at 90. Without allowDownwardFlight, flight never heads below the finch's height.
     */
    public FinchMoveControl(FinchEntity finch, int maxTurnDegrees, boolean allowDownwardFlight) {
        super(finch);
        this.finch = finch;
        this.maxTurnAerial = maxTurnDegrees;
        this.allowDownwardFlight = allowDownwardFlight;
        this.groundMoveCooldown = 0;
        this.hasHoppedThisGroundCycle = false;
    }

    @Override
    public void tick() {
        if (this.finch.getCurrentFlightMode() == BirdEntity.FlightMode.FLYING) {
            this.handleFlyingMovement();
        } else {
            this.handleGroundHoppingMovement();
        }
    }

    private void handleGroundHoppingMovement() {
        // Gravity is turned back on every ground tick, undoing the no-gravity flag set by flight.
        mob.setNoGravity(false); // Ensure standard gravity for ground hopping
        // During the cooldown the finch is held: its walk input is zeroed and its horizontal speed
        // is cleared once landed. Vertical speed is kept so it still falls. Reaching 0 re-arms the
        // hop.
        if (this.groundMoveCooldown > 0) {
            this.groundMoveCooldown--;
            this.mob.setSpeed(0.0F);
            this.mob.setZza(0.0F);
            this.mob.setXxa(0.0F);
            if (this.mob.onGround()) {
                this.mob.setDeltaMovement(0, this.mob.getDeltaMovement().y(), 0);
            }
            if (this.groundMoveCooldown == 0) {
                this.hasHoppedThisGroundCycle = false;
            }
            return;
        }

        if (this.operation == MoveControl.Operation.MOVE_TO) {
            double dX = this.wantedX - this.mob.getX();
            double dZ = this.wantedZ - this.mob.getZ();
            // Converts atan2 to the game's yaw, where 0 faces +Z. For example, dX 0 and dZ 1 gives
            // 90 minus 90, which is 0.
            float targetYaw = (float) (Mth.atan2(dZ, dX) * (180.0F / (float)Math.PI)) - 90.0F;

            this.mob.setYRot(this.rotlerp(this.mob.getYRot(), targetYaw, 90.0f));
            this.mob.setYBodyRot(this.mob.getYRot());

            boolean didInitiateHopThisTick = false;
            // One hop per waypoint: a jump plus a 0.19 push along the yaw, added to the current
            // velocity.
            if (!this.hasHoppedThisGroundCycle && this.mob.onGround()) {
                this.mob.getJumpControl().jump();
                Vec3 lookAngle = Vec3.directionFromRotation(0.0f, this.mob.getYRot());
                this.mob.setDeltaMovement(
                        this.mob.getDeltaMovement().x + lookAngle.x * FORWARD_HOP_STRENGTH,
                        this.mob.getDeltaMovement().y,
                        this.mob.getDeltaMovement().z + lookAngle.z * FORWARD_HOP_STRENGTH
                );
                this.hasHoppedThisGroundCycle = true;
                didInitiateHopThisTick = true;
            }

            // Walk input stays zero, so all ground travel comes from the hop velocity.
            this.mob.setSpeed(0.0F);
            this.mob.setZza(0.0F);
            this.mob.setXxa(0.0F);

            // Skipped on the hop tick so the push isn't cleared before the finch leaves the
            // ground.
            if (!didInitiateHopThisTick && this.mob.onGround()) {
                this.mob.setDeltaMovement(0, this.mob.getDeltaMovement().y(), 0);
            }

            double distanceToTargetSqXZ = dX * dX + dZ * dZ;

            // Waypoint reached when close, or once the hop has landed
            if (distanceToTargetSqXZ < 0.09 || (this.hasHoppedThisGroundCycle && this.mob.onGround() && !didInitiateHopThisTick)) {
                 this.operation = MoveControl.Operation.WAIT;
                 this.groundMoveCooldown = MAX_GROUND_MOVE_COOLDOWN_TICKS;
            }
        } else {
            this.mob.setSpeed(0.0F);
            this.mob.setZza(0.0F);
            this.mob.setXxa(0.0F);
            if (this.mob.onGround()) {
                this.mob.setDeltaMovement(0, this.mob.getDeltaMovement().y(), 0);
            }
            // Entering WAIT with no cooldown running starts one and re-arms the hop.
            if (this.groundMoveCooldown == 0 && this.operation == MoveControl.Operation.WAIT){
                this.groundMoveCooldown = MAX_GROUND_MOVE_COOLDOWN_TICKS;
                this.hasHoppedThisGroundCycle = false;
            }
        }
    }

    private void handleFlyingMovement() {
        if (this.operation == MoveControl.Operation.MOVE_TO) {
            this.mob.setNoGravity(true); // Disable gravity for the mob during flight
            double dX = this.wantedX - this.mob.getX();
            double dY = this.wantedY - this.mob.getY(); // Consider Y for flight
            if (!this.allowDownwardFlight) dY = Math.max(0.0, dY); // A lower target is flown to at the finch's height
            double dZ = this.wantedZ - this.mob.getZ();
            double distSqr = dX * dX + dY * dY + dZ * dZ;

            if (distSqr < 0.1 * 0.1) { // Close enough to target
                this.operation = MoveControl.Operation.WAIT;
                this.mob.setDeltaMovement(this.mob.getDeltaMovement().scale(0.5)); // Reduce velocity heavily when reaching target
                return;
            }

            // Rotate towards target
            float targetYaw = (float) (Mth.atan2(dZ, dX) * (180.0F / (float)Math.PI)) - 90.0F;
            this.mob.setYRot(this.rotlerp(this.mob.getYRot(), targetYaw, this.maxTurnAerial)); // Use maxTurnAerial for aerial rotation speed
            this.mob.setYBodyRot(this.mob.getYRot());

            // Apply flight speed
            float flightSpeed = (float) (this.speedModifier * this.mob.getAttributeValue(Attributes.FLYING_SPEED));

            // Move towards target with some smoothing/interpolation of velocity
            Vec3 direction = new Vec3(dX, dY, dZ).normalize();
            Vec3 targetDelta = direction.scale(flightSpeed);
            Vec3 currentDelta = this.mob.getDeltaMovement();

            // Interpolate current delta towards target delta for smoother acceleration/deceleration
            this.mob.setDeltaMovement(
                currentDelta.x + (targetDelta.x - currentDelta.x) * 0.1, // Adjust factor for responsiveness
                currentDelta.y + (targetDelta.y - currentDelta.y) * 0.1, // Adjust factor for responsiveness
                currentDelta.z + (targetDelta.z - currentDelta.z) * 0.1  // Adjust factor for responsiveness
            );

        } else {
            // If not moving, slow down
            this.mob.setNoGravity(true); // Keep gravity disabled while hovering or waiting in air
            // Decays 5% per tick and snaps to zero once the squared length drops below 0.001,
            // about 0.032 per tick.
            this.mob.setDeltaMovement(this.mob.getDeltaMovement().scale(0.95)); // Gradually slow down
            if (this.mob.getDeltaMovement().lengthSqr() < 1.0E-3) {
                 this.mob.setDeltaMovement(Vec3.ZERO);
            }
        }
    }
}

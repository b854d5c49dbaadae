/*
 * Moves the cryo slime: in water it runs normal movement, then replaces vertical velocity to hold
 * the slime at the top of its current water block plus an offset, and turns it to face its target.
 * Out of water it behaves like the default control.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

public class CryoSlimeMoveControl extends MoveControl {
    private final CryoSlimeEntity slime;
    private final double waterSurfaceOffset;

    public CryoSlimeMoveControl(CryoSlimeEntity slime, double waterSurfaceOffset) {
        super(slime);
        this.slime = slime;
        this.waterSurfaceOffset = waterSurfaceOffset;
    }

    @Override
    public void tick() {
        if (this.mob.isInWater()) {
            super.tick();

            Vec3 originalDelta = this.mob.getDeltaMovement();

            double currentY = this.mob.getY();

            // The surface is taken as the top of the block containing the mob's position, not
            // found by scanning the fluid.
            double waterSurfaceY = this.mob.blockPosition().getY() + 1.0;

            double targetY = waterSurfaceY + this.waterSurfaceOffset;

            double verticalDifference = targetY - currentY;

            // Move toward the water surface: fixed speed when far, proportional when close
            double velocityY;
            // For example, 0.5 below target gives +0.1 per tick, while 0.1 below gives 0.02,
            // easing in near the surface.
            if (Math.abs(verticalDifference) > 0.2) {
                velocityY = verticalDifference > 0 ? 0.1 : -0.1;
            } else {
                velocityY = verticalDifference * 0.2;
            }

            this.mob.setDeltaMovement(new Vec3(originalDelta.x, velocityY, originalDelta.z));

            LivingEntity target = this.mob.getTarget();
            if (target != null) {
                this.mob.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ(), 30.0F, 30.0F);
            }

        } else {
            super.tick();
        }
    }
}

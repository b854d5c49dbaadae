/*
 * Wraps the standard move control so the slime floats at the lava surface. Out of lava it behaves
 * exactly as the parent. In lava the parent logic runs first, then the vertical speed is replaced
 * to pull the slime toward the top of its lava column while horizontal motion is kept, and the
 * slime keeps looking at its target.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

public class PyroSlimeMoveControl extends MoveControl {
    private final PyroSlimeEntity slime;
    private final double lavaSurfaceOffset;

    public PyroSlimeMoveControl(PyroSlimeEntity slime, double lavaSurfaceOffset) {
        super(slime);
        this.slime = slime;
        this.lavaSurfaceOffset = lavaSurfaceOffset;
    }

    @Override
    public void tick() {
        if (this.mob.isInLava()) {
            super.tick();

            // Keep the slime floating near the lava surface
            Vec3 originalDelta = this.mob.getDeltaMovement();
            double currentY = this.mob.getY();

            // The target height is the top of the lava column the slime is in plus the offset,
            // which PyroSlimeEntity passes as 0.
            BlockPos surfacePos = this.mob.blockPosition();
            while (this.mob.level().getFluidState(surfacePos.above()).is(FluidTags.LAVA)) surfacePos = surfacePos.above();
            // Example: lava in blocks 60 and 61 with the slime in 60 gives a surface at 62.0.
            double lavaSurfaceY = surfacePos.getY() + 1.0;
            double targetY = lavaSurfaceY + lavaSurfaceOffset;

            double verticalDifference = targetY - currentY;

            double velocityY;
            // Far from the target height the speed is capped at ±0.1 per tick; within 0.2 it eases
            // in at a fifth of the gap, e.g. a 0.1 gap gives 0.02.
            if (Math.abs(verticalDifference) > 0.2) {
                velocityY = verticalDifference > 0 ? 0.1 : -0.1;
            } else {
                velocityY = verticalDifference * 0.2;
            }

            this.mob.setDeltaMovement(new Vec3(
                    originalDelta.x,
                    velocityY,
                    originalDelta.z
            ));

            // Turns toward the target at up to 30 degrees of yaw and pitch per tick while
            // floating.
            LivingEntity target = this.mob.getTarget();
            if (target != null) {
                this.mob.getLookControl().setLookAt(
                        target.getX(),
                        target.getEyeY(),
                        target.getZ(),
                        30.0F, 30.0F
                );
            }
        } else {
            super.tick();
        }
    }
}

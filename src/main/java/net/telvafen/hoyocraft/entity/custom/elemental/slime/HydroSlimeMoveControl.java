package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

public class HydroSlimeMoveControl extends MoveControl {
    private final HydroSlimeEntity slime;
    private final double waterSurfaceOffset;
    private static final double WATER_SPEED_MULTIPLIER = 3.8;

    public HydroSlimeMoveControl(HydroSlimeEntity slime, double waterSurfaceOffset) {
        super(slime);
        this.slime = slime;
        this.waterSurfaceOffset = waterSurfaceOffset;
    }

    @Override
    public void tick() {
        if (this.mob.isInWater()) {
            // Let the base MoveControl calculate the intended horizontal direction and speed.
            super.tick();

            Vec3 originalDelta = this.mob.getDeltaMovement();
            double horizontalX = originalDelta.x;
            double horizontalZ = originalDelta.z;

            double currentY = this.mob.getY();
            // Target height is the top of the water column the mob is in plus the offset. With
            // offset 0, the slime floats at the top face of the column's highest water block.
            BlockPos surfacePos = this.mob.blockPosition();
            while (this.mob.level().getFluidState(surfacePos.above()).is(FluidTags.WATER)) surfacePos = surfacePos.above();
            double waterSurfaceY = surfacePos.getY() + 1.0; // Surface of the water the mob is in/on
            double targetY = waterSurfaceY + this.waterSurfaceOffset;
            double verticalDifference = targetY - currentY;
            double velocityY;

            // Beyond 0.2 blocks, vertical speed is capped at 0.1 per tick. Closer in, it scales
            // down, so 0.15 below gives 0.03 upward, which settles without overshoot.
            if (Math.abs(verticalDifference) > 0.2) {
                // Capping the speed to prevent excessive overshooting
                velocityY = verticalDifference > 0 ? 0.1 : -0.1;
            } else {
                velocityY = verticalDifference * 0.2; // Gentler force near the target Y for stability
            }

            // Only vertical velocity is replaced. Horizontal velocity stays as the base controller
            // left it.
            this.mob.setDeltaMovement(new Vec3(horizontalX, velocityY, horizontalZ));

            // Keep looking at the current target
            LivingEntity target = this.mob.getTarget();
            if (target != null) {
                this.mob.getLookControl().setLookAt(
                    target.getX(),
                    target.getEyeY(), // Use getEyeY for looking at the target's face height
                    target.getZ(),
                    30.0F, 30.0F
                );
            }
        } else {
            // For movement on land, use the standard MoveControl.
            super.tick();
        }
    }
}

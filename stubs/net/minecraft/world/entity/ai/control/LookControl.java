// Stand-in for Minecraft's LookControl: turns the mob's head and pitch toward a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Vec3 pos) { setLookAt(pos.x, pos.y, pos.z); }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, mob.getHeadRotSpeed(), mob.getMaxHeadXRot());
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMax;
        xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }


    public void tick() {
        // Pitch is reset to zero on every tick here, while Minecraft's LookControl does so only
        // when resetXRotOnTick() returns true, which subclasses can override.
        mob.setXRot(0.0F);
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getEyeY();
            double dz = wantedZ - mob.getZ();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
                float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), yaw, yMaxRotSpeed));
            }
            if (horiz > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                float pitch = (float) -(Mth.atan2(dy, horiz) * (180.0 / Math.PI));
                mob.setXRot(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle));
            }
        } else {
            mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), mob.yBodyRot, 10.0F));
        }
        if (!mob.getNavigation().isDone()) {
            float diff = Mth.wrapDegrees(mob.getYHeadRot() - mob.yBodyRot);
            float max = mob.getMaxHeadYRot();
            if (diff > max) mob.setYHeadRot(mob.yBodyRot + max);
            if (diff < -max) mob.setYHeadRot(mob.yBodyRot - max);
        }
    }

    protected float rotateTowards(float from, float to, float maxDelta) {
        float delta = Mth.degreesDifference(from, to);
        return from + Mth.clamp(delta, -maxDelta, maxDelta);
    }
}

// Stand-in for Minecraft's PanicGoal: after being hurt (or while burning) the mob runs to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected double posX;
    protected double posY;
    protected double posZ;
    protected boolean isRunning;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // When the mob is on fire, Minecraft's PanicGoal first looks for nearby water, but this
        // stub always picks a random spot.
        return shouldPanic() && findRandomPosition();
    }

    protected boolean shouldPanic() { return mob.getLastHurtByMob() != null || mob.isOnFire(); }

    protected boolean findRandomPosition() {
        Vec3 pos = DefaultRandomPos.getPos(mob, 5, 4);
        if (pos == null) return false;
        posX = pos.x;
        posY = pos.y;
        posZ = pos.z;
        return true;
    }

    public boolean isRunning() { return isRunning; }

    @Override
    public void start() {
        mob.getNavigation().moveTo(posX, posY, posZ, speedModifier);
        isRunning = true;
    }

    @Override
    public void stop() { isRunning = false; }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
}

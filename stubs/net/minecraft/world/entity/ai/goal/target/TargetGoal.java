// Stand-in for Minecraft's TargetGoal: base of goals that pick a target, and keep it while it stays valid and in range.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    private int unseenTicks;
    @Nullable protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee) { this(mob, mustSee, false); }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = targetMob;
        // Vanilla also drops a target that is on the mob's own scoreboard team here; this stub has
        // no team check.
        if (target == null || !target.isAlive() || !mob.canAttack(target)) return false;
        double follow = getFollowDistance();
        if (mob.distanceToSqr(target) > follow * follow) return false;
        if (mustSee) {
            if (mob.getSensing().hasLineOfSight(target)) unseenTicks = 0;
            else if (++unseenTicks > reducedTickDelay(unseenMemoryTicks)) return false;
        }
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    @Override
    public void start() { unseenTicks = 0; }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    /** A combat target: alive, not the mob, attackable, not creative/spectator, in range and (if required) seen and reachable. */
    protected boolean canAttack(@Nullable LivingEntity target, boolean checkSight) {
        if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) return false;
        if (mob.isAlliedTo(target)) return false;
        double follow = getFollowDistance();
        if (mob.distanceToSqr(target) > follow * follow) return false;
        if (checkSight && !mob.getSensing().hasLineOfSight(target)) return false;
        // A path is built on every call here; vanilla caches the reach result for a short random
        // delay and counts a target as reached when the path ends within 1.5 blocks horizontally.
        if (mustReach) {
            Path path = mob.getNavigation().createPath(target, 0);
            return path != null && path.canReach();
        }
        return true;
    }
}

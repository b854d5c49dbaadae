// Stand-in for Minecraft's AvoidEntityGoal: flees from the nearest visible entity of a class that comes too close.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    @Nullable protected T toAvoid;
    protected final float maxDist;
    @Nullable protected Path path;
    protected final PathNavigation pathNav;
    protected final Class<T> avoidClass;
    protected final Predicate<LivingEntity> avoidPredicate;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed) {
        // Accepts every entity, while Minecraft's five-argument constructor uses a default
        // predicate that skips creative and spectator players.
        this(mob, avoidClass, maxDist, walkSpeed, sprintSpeed, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> predicate) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeed;
        this.sprintSpeedModifier = sprintSpeed;
        this.avoidPredicate = predicate;
        this.pathNav = mob.getNavigation();
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private boolean canAvoid(T e) {
        if (e == mob || !mob.canAttack(e) || mob.isAlliedTo(e)) return false;
        // Compares plain distance with maxDist, while Minecraft's combat targeting shrinks the
        // range by the target's visibility, such as for sneaking or invisible entities.
        return mob.distanceToSqr(e) <= (double) maxDist * maxDist && avoidPredicate.test(e) && mob.getSensing().hasLineOfSight(e);
    }

    @Override
    public boolean canUse() {
        toAvoid = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist), e -> true)) {
            double d = mob.distanceToSqr(e);
            if (d < best && canAvoid(e)) {
                best = d;
                toAvoid = e;
            }
        }
        if (toAvoid == null) return false;
        Vec3 away = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        if (away == null || toAvoid.distanceToSqr(away.x, away.y, away.z) < toAvoid.distanceToSqr(mob)) return false;
        path = pathNav.createPath(away.x, away.y, away.z, 0);
        return path != null;
    }

    @Override
    public boolean canContinueToUse() { return !pathNav.isDone(); }

    @Override
    public void start() { pathNav.moveTo(path, walkSpeedModifier); }

    @Override
    public void stop() { toAvoid = null; }

    @Override
    public void tick() {
        if (toAvoid == null) return;
        mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}

// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest visible attackable entity of a class within follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable protected LivingEntity target;
    @Nullable private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double distance) { return mob.getBoundingBox().inflate(distance, 4.0, distance); }

    /** Nearest candidate that passes the selector and the combat checks (line of sight included). */
    protected void findTarget() {
        target = null;
        List<? extends LivingEntity> candidates = Player.class.isAssignableFrom(targetType)
                ? mob.level().players()
                : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(getFollowDistance()), e -> true);
        double best = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            if (!targetType.isInstance(e)) continue;
            double d = mob.distanceToSqr(e);
            // Range here is the plain follow range; vanilla's targeting conditions scale it by the
            // target's visibility percent (invisibility, sneaking, worn heads), with a floor of 2
            // blocks.
            if (d < best && (selector == null || selector.test(e)) && canAttack(e, true)) {
                best = d;
                target = e;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}

// Stand-in for Minecraft's DefaultRandomPos: random standable positions around, toward or away from a point.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    private static final int TRIES = 10;

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange) {
        return search(mob, radius, yRange, null, Math.PI);
    }

    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int radius, int yRange, Vec3 towards, double maxAngle) {
        Vec3 dir = towards.subtract(mob.getX(), mob.getY(), mob.getZ());
        return search(mob, radius, yRange, dir, maxAngle);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int radius, int yRange, Vec3 awayFrom) {
        Vec3 dir = mob.position().subtract(awayFrom);
        return search(mob, radius, yRange, dir, Math.PI / 2.0);
    }

    /** Best of several random standable positions (by walk target value), optionally within maxAngle of dir. */
    @Nullable
    private static Vec3 search(PathfinderMob mob, int radius, int yRange, @Nullable Vec3 dir, double maxAngle) {
        RandomSource random = mob.getRandom();
        Level level = mob.level();
        BlockPos origin = mob.blockPosition();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < TRIES; i++) {
            double dist = Math.sqrt(random.nextDouble()) * radius;
            double angle;
            if (dir == null || dir.x * dir.x + dir.z * dir.z < 1.0E-6) {
                angle = random.nextDouble() * Math.PI * 2.0;
            } else {
                angle = Math.atan2(dir.z, dir.x) + (random.nextDouble() * 2.0 - 1.0) * maxAngle;
            }
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * dist);
            int dy = random.nextInt(2 * yRange + 1) - yRange;
            BlockPos pos = standable(level, new BlockPos(x, origin.getY() + dy, z), origin.getY(), yRange);
            // Only solid blocks are checked; vanilla also rejects candidates outside the mob's
            // home restriction or the build limits, or on a cell whose path type has a pathfinding
            // malus.
            if (pos == null) continue;
            float value = mob.getWalkTargetValue(pos);
            if (value > bestValue) {
                bestValue = value;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    /** Moves pos up out of solid blocks or down onto the floor, staying within yRange of baseY. */
    @Nullable
    private static BlockPos standable(Level level, BlockPos pos, int baseY, int yRange) {
        BlockPos p = pos;
        while (solid(level, p)) {
            p = p.above();
            if (p.getY() > baseY + yRange) return null;
        }
        while (!solid(level, p.below()) && level.getFluidState(p.below()).isEmpty()) {
            p = p.below();
            if (p.getY() < baseY - yRange) return null;
        }
        return solid(level, p.above()) ? null : p;
    }

    private static boolean solid(Level level, BlockPos pos) {
        var state = level.getBlockState(pos);
        return !state.isAir() && state.isSolid();
    }
}

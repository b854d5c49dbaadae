// Stand-in for Minecraft's PathNavigation: builds straight-line paths and feeds their nodes to the MoveControl.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;
    protected int tick;
    @Nullable private BlockPos targetPos;
    private int reachRange;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** The node for one step of the line, or null when the mob cannot stand or fly there. */
    @Nullable
    protected abstract Node nodeAt(int x, int y, int z, Node previous);

    /** Whether the mob has reached the next node when standing at pos. */
    protected abstract boolean reachedNode(Vec3 pos, Vec3 node);

    protected boolean isBlocked(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.isSolid();
    }

    /** Whether a body as tall as the mob fits with its feet at (x, y, z); leaves count as open for a mob with no leaves malus. */
    protected boolean fits(int x, int y, int z) {
        int h = Math.max(1, Mth.ceil(mob.getBbHeight()));
        boolean throughLeaves = mob.getPathfindingMalus(PathType.LEAVES) >= 0.0F;
        for (int i = 0; i < h; i++) {
            BlockPos pos = new BlockPos(x, y + i, z);
            if (isBlocked(pos) && !(throughLeaves && level.getBlockState(pos).is(BlockTags.LEAVES))) return false;
        }
        return true;
    }

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy, null);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy, null);
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(pos, accuracy, null);
    }

    /** A straight line of nodes from the mob to target; it stops short (canReach false) at the first cell it cannot enter. */
    @Nullable
    protected Path createPath(BlockPos target, int accuracy, @Nullable Vec3 exactEnd) {
        if (level == null) return null;
        BlockPos start = mob.blockPosition();
        targetPos = target;
        reachRange = accuracy;
        int dx = target.getX() - start.getX(), dy = target.getY() - start.getY(), dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dz), verticalSteps() ? Math.abs(dy) : 0));
        List<Node> nodes = new ArrayList<>();
        Node previous = new Node(start.getX(), start.getY(), start.getZ());
        if (steps == 0) nodes.add(previous);
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            int x = start.getX() + (int) Math.round(dx * t);
            int y = start.getY() + (int) Math.round(dy * t);
            int z = start.getZ() + (int) Math.round(dz * t);
            Node node = nodeAt(x, y, z, previous);
            if (node == null) break;
            nodes.add(node);
            previous = node;
        }
        if (nodes.isEmpty()) nodes.add(previous);
        Node end = nodes.get(nodes.size() - 1);
        int reach = Math.max(accuracy, 1);
        boolean reached = Math.abs(end.x - target.getX()) <= reach && Math.abs(end.z - target.getZ()) <= reach
                && Math.abs(end.y - target.getY()) <= reach + 1;
        boolean fullLine = nodes.size() == Math.max(steps, 1);
        return new Path(nodes, target, reached, fullLine ? exactEnd : null);
    }

    protected boolean verticalSteps() { return false; }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1, new Vec3(x, y, z)), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity.blockPosition(), 1, entity.position()), speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        path = newPath;
        if (path.getNodeCount() <= 0 || path.isDone()) return false;
        speedModifier = speed;
        lastStuckCheck = tick;
        lastStuckCheckPos = mob.position();
        return true;
    }

    /**
     * The path is rebuilt at once on every call; vanilla waits at least 20 game ticks between
     * recomputes and defers the rest.
     */
    public void recomputePath() {
        if (targetPos != null && path != null) {
            Path fresh = createPath(targetPos, reachRange);
            path = fresh;
        }
    }

    @Nullable public Path getPath() { return path; }
    @Nullable public BlockPos getTargetPos() { return targetPos; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }

    /** Passes nodes the mob has reached, stops when stuck, and aims the MoveControl at the next node. */
    public void tick() {
        tick++;
        if (isDone()) return;
        Vec3 pos = mob.position();
        while (!path.isDone() && reachedNode(pos, path.getNextEntityPos())) path.advance();
        if (tick - lastStuckCheck > 100) {
            float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
            float minMove = speed * 100.0F * 0.25F;
            if (pos.distanceToSqr(lastStuckCheckPos) < minMove * minMove) {
                stop();
                return;
            }
            lastStuckCheck = tick;
            lastStuckCheckPos = pos;
        }
        if (!path.isDone()) {
            Vec3 next = path.getNextEntityPos();
            mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
        }
    }

    protected double waypointRadius() {
        return mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
    }
}

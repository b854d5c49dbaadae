// Stand-in for Minecraft's GroundPathNavigation: straight paths that follow the floor, stepping up or down a few blocks.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    private boolean hasFloor(int x, int y, int z) {
        BlockPos below = new BlockPos(x, y - 1, z);
        return isBlocked(below) || !level.getFluidState(below).isEmpty() || !level.getFluidState(new BlockPos(x, y, z)).isEmpty();
    }

    @Nullable
    @Override
    protected Node nodeAt(int x, int lineY, int z, Node previous) {
        // Up one and down three are fixed here, while the public walker uses the mob's own step
        // height and max fall distance.
        int[] tries = {0, 1, -1, -2, -3};
        for (int d : tries) {
            int y = previous.y + d;
            if (d == 1 && !fits(previous.x, previous.y + 1, previous.z)) continue;
            if (fits(x, y, z) && hasFloor(x, y, z)) return new Node(x, y, z);
        }
        return null;
    }

    @Override
    protected boolean reachedNode(Vec3 pos, Vec3 node) {
        double dx = node.x - pos.x, dz = node.z - pos.z;
        double r = waypointRadius();
        return dx * dx + dz * dz < r * r && Math.abs(node.y - pos.y) < 1.0;
    }
}

// Stand-in for Minecraft's FlyingPathNavigation: straight 3D paths through open air.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected boolean verticalSteps() { return true; }

    @Nullable
    @Override
    protected Node nodeAt(int x, int y, int z, Node previous) {
        return fits(x, y, z) ? new Node(x, y, z) : null;
    }

    @Override
    protected boolean reachedNode(Vec3 pos, Vec3 node) {
        double r = waypointRadius();
        return pos.distanceToSqr(node) < r * r;
    }
}

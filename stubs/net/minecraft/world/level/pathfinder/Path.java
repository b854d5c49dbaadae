// Stand-in for Minecraft's Path: a list of nodes toward a target, walked node by node.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    @Nullable private final Vec3 exactEnd;
    private int nextNodeIndex;

    /** exactEnd, when given, is where the mob steers for the last node instead of its block centre. */
    public Path(List<Node> nodes, BlockPos target, boolean reached, @Nullable Vec3 exactEnd) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
        this.exactEnd = exactEnd;
    }

    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    @Nullable public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node getNode(int index) { return nodes.get(index); }
    public int getNodeCount() { return nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }

    /** The point the mob walks to for the next node: block centre on the floor, or the exact end. */
    public Vec3 getNextEntityPos() {
        if (exactEnd != null && nextNodeIndex == nodes.size() - 1) return exactEnd;
        Node n = getNextNode();
        return new Vec3(n.x + 0.5, n.y, n.z + 0.5);
    }
}

// Stand-in for Minecraft's Node: one block cell of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/**
 * Coordinates only; Minecraft's Node also stores pathfinding costs and type.
 */
public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }

    @Override public boolean equals(Object o) { return o instanceof Node n && n.x == x && n.y == y && n.z == z; }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    @Override public String toString() { return "Node{" + x + ", " + y + ", " + z + "}"; }
}

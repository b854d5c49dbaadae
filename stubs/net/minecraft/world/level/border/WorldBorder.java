// Stand-in for Minecraft's WorldBorder: a square border around a center.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) { return isWithinBounds(pos.getX(), pos.getZ()); }

    public boolean isWithinBounds(double x, double z) {
        double half = size / 2;
        return x + 1 > centerX - half && x < centerX + half && z + 1 > centerZ - half && z < centerZ + half;
    }

    public double getSize() { return size; }

    /**
     * Only the size is stored; Minecraft's setSize also notifies the border's listeners.
     */
    public void setSize(double size) { this.size = size; }
}

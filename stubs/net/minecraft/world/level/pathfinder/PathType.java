// Stand-in for Minecraft's PathType: kinds of path cells, each with a default pathfinding malus.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    WATER(8.0F),
    WATER_BORDER(8.0F),
    LAVA(-1.0F),
    LEAVES(-1.0F),
    DOOR_WOOD_CLOSED(-1.0F),
    DOOR_IRON_CLOSED(-1.0F),
    DOOR_OPEN(0.0F);

    private final float malus;

    PathType(float malus) { this.malus = malus; }

    public float getMalus() { return malus; }
}

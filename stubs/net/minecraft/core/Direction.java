// Stand-in for Minecraft's Direction: the six block faces with steps, axes and horizontal planes.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Stream;

public enum Direction implements StringRepresentable {
    DOWN("down", 0, -1, 0, -1), UP("up", 0, 1, 0, -1),
    NORTH("north", 0, 0, -1, 2), SOUTH("south", 0, 0, 1, 0),
    WEST("west", -1, 0, 0, 1), EAST("east", 1, 0, 0, 3);

    private final String name;
    private final Vec3i normal;
    private final int data2d;

    Direction(String name, int sx, int sy, int sz, int data2d) {
        this.name = name;
        this.normal = new Vec3i(sx, sy, sz);
        this.data2d = data2d;
    }

    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }

    public Axis getAxis() { return getStepX() != 0 ? Axis.X : (getStepY() != 0 ? Axis.Y : Axis.Z); }
    public AxisDirection getAxisDirection() { return getStepX() + getStepY() + getStepZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public float toYRot() { return (data2d & 3) * 90; }

    public static Direction from2DDataValue(int v) {
        // Negative values wrap with floorMod here, so -1 gives EAST; Minecraft takes the absolute
        // value of the remainder instead, so -1 gives WEST there.
        return switch (Math.floorMod(v, 4)) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    public static Direction fromYRot(double yRot) { return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3); }

    public static Direction getRandom(RandomSource random) { return values()[random.nextInt(6)]; }




    public enum AxisDirection { POSITIVE, NEGATIVE }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        private final String name;
        Axis(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        public int choose(int x, int y, int z) { return this == X ? x : (this == Y ? y : z); }
        public double choose(double x, double y, double z) { return this == X ? x : (this == Y ? y : z); }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[]{NORTH, EAST, SOUTH, WEST}),
        VERTICAL(new Direction[]{UP, DOWN});

        private final Direction[] faces;
        Plane(Direction[] faces) { this.faces = faces; }

        public Direction getRandomDirection(RandomSource random) { return faces[random.nextInt(faces.length)]; }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
        public Stream<Direction> stream() { return Arrays.stream(faces); }
        public int length() { return faces.length; }
    }
}

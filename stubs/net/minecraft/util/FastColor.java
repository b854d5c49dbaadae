// Stand-in for Minecraft's FastColor: packing and unpacking of ARGB colour ints.
package net.minecraft.util;

public final class FastColor {
    private FastColor() { }

    public static final class ARGB32 {
        private ARGB32() { }
        public static int color(int a, int r, int g, int b) { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF); }
        public static int color(int r, int g, int b) { return color(255, r, g, b); }
        public static int color(int alpha, int rgb) { return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF); }
    }
}

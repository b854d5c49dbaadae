// Stand-in for Minecraft's KeyMapping: a named key binding and whether its key is held.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private boolean isDown;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        ALL.add(this);
    }

    /** Sets every mapping bound to the key down or up. */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping mapping : ALL) if (mapping.key == keyCode) mapping.setDown(down);
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.setDown(false);
    }

    public String getName() { return name; }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) { this.isDown = down; }

    public boolean matches(int keysym, int scancode) {
        return keysym == key;
    }
}

// Stand-in for Minecraft's Camera: the view rotation (degrees).
package net.minecraft.client;

public class Camera {
    private float yRot;
    private float xRot;

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }
}

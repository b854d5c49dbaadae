// Stand-in for Minecraft's EntityRenderDispatcher: holds the camera the billboarded layers face.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

public class EntityRenderDispatcher {
    public Camera camera = new Camera();
}

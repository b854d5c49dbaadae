// Stand-in for GeckoLib's GeoBone: a named model bone with rotation (radians), scale and visibility.
package software.bernie.geckolib.cache.object;

import org.joml.Matrix4f;

public class GeoBone {
    private final String name;
    private float rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;

    public GeoBone(String name) { this.name = name; }

    public String getName() { return name; }

    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
    public void setRotZ(float v) { rotZ = v; }

    public void setScaleX(float v) { scaleX = v; }
    public void setScaleY(float v) { scaleY = v; }
    public void setScaleZ(float v) { scaleZ = v; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    /** The bone's transform in model space (no geometry is read, so every pivot is the origin). */
    public Matrix4f getModelSpaceMatrix() {
        return new Matrix4f().rotateZYX(rotZ, rotY, rotX).scale(scaleX, scaleY, scaleZ);
    }
}

// Stand-in for Minecraft's EntityDimensions: width, height and eye height of an entity type.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/**
 * Unlike the game's record, this keeps no attachment points, so scale changes only the sizes.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye, fixed); }

    public EntityDimensions scale(float factor) {
        return fixed || factor == 1.0F ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        double hw = width / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + height, z + hw);
    }
}

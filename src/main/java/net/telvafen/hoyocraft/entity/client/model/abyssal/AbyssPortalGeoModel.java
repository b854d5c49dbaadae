/*
 * Points GeckoLib at the abyss portal's geometry, texture and idle animation files. Each getter
 * ignores the entity and returns one fixed path, so every portal renders the same way.
 */
package net.telvafen.hoyocraft.entity.client.model.abyssal;

import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;

import software.bernie.geckolib.model.GeoModel;

public class AbyssPortalGeoModel extends GeoModel<AbyssPortalEntity> {
    /**
     * Shared helper that places each relative asset path under the hoyocraft namespace.
     */
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(AbyssPortalEntity animatable) {
        return this.buildEntityLoc("geo/entity/abyss_portal.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AbyssPortalEntity animatable) {
        return this.buildEntityLoc("textures/entity/abyss_portal_animated.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AbyssPortalEntity animatable) {
        // Only the idle animation file is supplied.
        return this.buildEntityLoc("animations/entity/abyss_portal.animation.idle.json");
    }
}

package net.telvafen.hoyocraft.entity.client.model.abyssal;

import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssalPylonEntity;

import software.bernie.geckolib.model.GeoModel;

/**
 * Points GeckoLib at the abyssal pylon's geometry, texture and idle animation files. Each getter
 * ignores the entity and returns one fixed path, so every pylon renders the same way.
 */
public class AbyssalPylonGeoModel extends GeoModel<AbyssalPylonEntity> {
    /**
     * Shared helper that places each relative asset path under the hoyocraft namespace.
     */
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(AbyssalPylonEntity animatable) {
        return this.buildEntityLoc("geo/entity/abyssal_pylon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AbyssalPylonEntity animatable) {
        return this.buildEntityLoc("textures/entity/abyssal_pylon.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AbyssalPylonEntity animatable) {
        // Only the idle animation file is supplied.
        return this.buildEntityLoc("animations/entity/abyssal_pylon.animation.idle.json");
    }
}

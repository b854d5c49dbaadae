/*
 * Gives GeckoLib fixed geometry, texture and animation files for the boar, the same for every boar
 * whatever its state.
 */
package net.telvafen.hoyocraft.entity.client.model;

import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.entity.custom.animal.boar.BoarEntity;

import software.bernie.geckolib.model.GeoModel;

public class BoarGeoModel extends GeoModel<BoarEntity> {

    @Override
    public ResourceLocation getModelResource(BoarEntity animatable) {
        // Each path is resolved inside the hoyocraft namespace's asset folder.
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", "geo/entity/boar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BoarEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/entity/boar.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BoarEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", "animations/entity/boar.animation.json");
    }
}

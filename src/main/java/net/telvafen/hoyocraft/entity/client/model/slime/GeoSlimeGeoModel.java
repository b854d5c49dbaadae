/*
 * Supplies the geo slime's fixed model, texture and animation resources to GeckoLib. On each
 * frame, once the base animation has run, the "head" bone's yaw is set to the slime's head
 * direction relative to its body. Roll is held at zero and pitch is left to the animation.
 */
package net.telvafen.hoyocraft.entity.client.model.slime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.GeoSlimeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoSlimeGeoModel extends GeoModel<GeoSlimeEntity> {
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(GeoSlimeEntity object) {
        return buildEntityLoc("geo/entity/geo_slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GeoSlimeEntity object) {
        return buildEntityLoc("textures/entity/geo_slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GeoSlimeEntity animatable) {
        return buildEntityLoc("animations/entity/geo_slime.animation.json");
    }

    @Override
    public void setCustomAnimations(GeoSlimeEntity animatable, long instanceId, AnimationState<GeoSlimeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        this.getBone("head").ifPresent((mainBodyBone) -> {
            GeoSlimeEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();
            // rotLerp interpolates the yaw by partialTick along the shorter arc.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

            // For example, a head at 200° and a body at 0° give 200°, which wraps to -160°.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            mainBodyBone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);
            // Roll is pinned to zero.
            mainBodyBone.setRotZ(0F);

        });

    }
}

/*
 * Points GeckoLib at the electro slime's fixed model, texture and animation files under
 * "hoyocraft". After the base animation pass on each frame, the "head" bone is turned sideways to
 * follow where the slime looks, measured from its body. Roll is pinned at zero. Pitch stays as the
 * animation left it.
 */
package net.telvafen.hoyocraft.entity.client.model.slime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.ElectroSlimeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ElectroSlimeGeoModel extends GeoModel<ElectroSlimeEntity> {
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(ElectroSlimeEntity object) {
        return buildEntityLoc("geo/entity/electro_slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ElectroSlimeEntity object) {
        return buildEntityLoc("textures/entity/electro_slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ElectroSlimeEntity animatable) {
        return buildEntityLoc("animations/entity/electro_slime.animation.json");
    }

    @Override
    public void setCustomAnimations(ElectroSlimeEntity animatable, long instanceId, AnimationState<ElectroSlimeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        this.getBone("head").ifPresent((mainBodyBone) -> {
            ElectroSlimeEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();
            // rotLerp blends last tick's yaw into this tick's yaw by partialTick, the short way
            // round.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

            // For example, a head at 0° and a body at 20° give -20°. Wrapping keeps results in
            // -180 to 180.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            // DEG_TO_RAD converts degrees to radians, so -20° becomes about -0.349, then negated.
            mainBodyBone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);
            // Zero roll on every frame.
            mainBodyBone.setRotZ(0F);

        });
    }
}

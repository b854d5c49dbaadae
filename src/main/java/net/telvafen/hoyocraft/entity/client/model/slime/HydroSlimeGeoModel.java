/*
 * Points GeckoLib at the hydro slime's fixed model, texture and animation files. On each frame,
 * after the base animation pass, the "head" bone turns sideways to follow the slime's look
 * relative to its body. Roll stays at zero and pitch is left untouched.
 */
package net.telvafen.hoyocraft.entity.client.model.slime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.HydroSlimeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HydroSlimeGeoModel extends GeoModel<HydroSlimeEntity> {
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(HydroSlimeEntity object) {
        return buildEntityLoc("geo/entity/hydro_slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HydroSlimeEntity object) {
        return buildEntityLoc("textures/entity/hydro_slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HydroSlimeEntity animatable) {
        return buildEntityLoc("animations/entity/hydro_slime.animation.json");
    }

    @Override
    public void setCustomAnimations(HydroSlimeEntity animatable, long instanceId, AnimationState<HydroSlimeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        this.getBone("head").ifPresent((mainBodyBone) -> {
            HydroSlimeEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();
            // rotLerp blends the previous and current yaw by partialTick, crossing ±180° the short
            // way.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

            // For example, a head at 30° and a body at 330° give -300°, which wraps to 60°.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            mainBodyBone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);

            // Zero roll keeps the slime upright.
            mainBodyBone.setRotZ(0F);

        });
    }
}

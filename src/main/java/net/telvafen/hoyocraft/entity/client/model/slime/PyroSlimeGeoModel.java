/*
 * Gives GeckoLib the pyro slime's fixed model, texture and animation resources under "hoyocraft".
 * Each frame, the base animation runs first, and then the "head" bone's yaw tracks where the slime
 * looks, relative to its body. Roll is forced to zero, and the animation keeps control of pitch.
 */
package net.telvafen.hoyocraft.entity.client.model.slime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.PyroSlimeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class PyroSlimeGeoModel extends GeoModel<PyroSlimeEntity> {
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(PyroSlimeEntity object) {
        return buildEntityLoc("geo/entity/pyro_slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PyroSlimeEntity object) {
        return buildEntityLoc("textures/entity/pyro_slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PyroSlimeEntity animatable) {
        return buildEntityLoc("animations/entity/pyro_slime.animation.json");
    }

    @Override
    public void setCustomAnimations(PyroSlimeEntity animatable, long instanceId, AnimationState<PyroSlimeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        this.getBone("head").ifPresent((mainBodyBone) -> {
            PyroSlimeEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();
            // rotLerp smooths the yaw between ticks by partialTick, taking the shorter way round.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

            // For example, a head at 190° and a body at 160° give 30°. wrapDegrees would turn 330°
            // into -30°.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            // DEG_TO_RAD is π/180, so 30° becomes about 0.524 radians, negated.
            mainBodyBone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);
            // Roll is zeroed on every frame.
            mainBodyBone.setRotZ(0F);

        });
    }
}

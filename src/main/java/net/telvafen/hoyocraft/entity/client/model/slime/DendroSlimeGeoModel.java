/*
 * Gives GeckoLib the dendro slime's model and animation, plus a texture chosen by whether the
 * slime is burnt. Each frame, the file animation is applied first, and then the "head" bone's yaw
 * follows the slime's look relative to its body. Roll is held at zero and pitch is left to the
 * animation.
 */
package net.telvafen.hoyocraft.entity.client.model.slime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.DendroSlimeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class DendroSlimeGeoModel extends GeoModel<DendroSlimeEntity> {

    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(DendroSlimeEntity object) {
        return buildEntityLoc("geo/entity/dendro_slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DendroSlimeEntity object) {
        // A burnt slime gets the leafless texture. Every other slime gets the normal one.
        if (object.isBurnt()) {
            return ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/entity/dendro_slime_noleaf.png");
        }
        return buildEntityLoc("textures/entity/dendro_slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DendroSlimeEntity animatable) {
        return buildEntityLoc("animations/entity/dendro_slime.animation.json");
    }

    @Override
    public void setCustomAnimations(DendroSlimeEntity animatable, long instanceId, AnimationState<DendroSlimeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        this.getBone("head").ifPresent((mainBodyBone) -> {
            DendroSlimeEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();
            // rotLerp smooths the yaw between ticks by partialTick, taking the shorter arc.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

            // For example, a head at -170° and a body at 170° give -340°, which wraps to 20°.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            mainBodyBone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);
            // Roll is forced to zero.
            mainBodyBone.setRotZ(0F);

        });
    }
}

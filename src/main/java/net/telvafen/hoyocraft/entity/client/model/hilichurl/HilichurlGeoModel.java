/*
 * Gives GeckoLib the hilichurl's fixed model, texture and animation resources under the
 * "hoyocraft" namespace. After the base class applies the file animation on each frame, the "head"
 * bone is rotated to follow the entity's look. That rotation uses yaw relative to the body and
 * pitch from the entity, both interpolated by the partial tick. If the model has no "head" bone,
 * nothing extra is done.
 */
package net.telvafen.hoyocraft.entity.client.model.hilichurl;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HilichurlGeoModel extends GeoModel<HilichurlEntity> {

    /**
     * These are the names of three hurt animations in the hilichurl animation set.
     */
    public static final String HURT_ANIM_ONE_NAME = "hilichurl.animation.hurt";
    public static final String HURT_ANIM_TWO_NAME = "hilichurl.animation.hurttwo";
    public static final String HURT_ANIM_THREE_NAME = "hilichurl.animation.hurtthree";


    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(HilichurlEntity object) {
        return buildEntityLoc("geo/entity/hilichurl.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HilichurlEntity object) {
        return buildEntityLoc("textures/entity/hilichurl.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HilichurlEntity animatable) {
        return buildEntityLoc("animations/entity/hilichurl.animation.json");
    }

    @Override
    public void setCustomAnimations(HilichurlEntity animatable, long instanceId, AnimationState<HilichurlEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        getBone("head").ifPresent((bone) -> {
            HilichurlEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();

            // rotLerp interpolates the angle by partialTick, always turning the shorter way.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
            // For example, a head at 90° and a body at 100° give -10°. Wrapping keeps the result
            // in -180 to 180.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
            // DEG_TO_RAD is π/180; a pitch of 30° becomes about -0.524 after negation.
            bone.setRotX(-headPitch * Mth.DEG_TO_RAD);
            bone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);
            // Zero roll keeps the head level.
            bone.setRotZ(0F);
        });
    }
}

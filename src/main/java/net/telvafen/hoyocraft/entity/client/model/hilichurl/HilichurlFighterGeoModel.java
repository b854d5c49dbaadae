/*
 * Points GeckoLib at the hilichurl fighter's fixed model, texture and animation files. On each
 * frame, after the base animation pass, it also swaps two wood bones and aims the head. The AFK
 * flag picks which wood bone is shown. The two bones are given opposite hidden states, so when
 * both exist exactly one of them is visible. The head follows the entity's look direction,
 * smoothed by the partial tick, with its yaw measured from the body.
 */
package net.telvafen.hoyocraft.entity.client.model.hilichurl;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HilichurlFighterGeoModel extends GeoModel<HilichurlFighterEntity> {

    /**
     * These are the names of three hurt animations, each prefixed with
     * "hilichurl_fighter.animation".
     */
    public static final String HURT_ANIM_ONE_NAME = "hilichurl_fighter.animation.hurt";
    public static final String HURT_ANIM_TWO_NAME = "hilichurl_fighter.animation.hurttwo";
    public static final String HURT_ANIM_THREE_NAME = "hilichurl_fighter.animation.hurtthree";


    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(HilichurlFighterEntity object) {
        return buildEntityLoc("geo/entity/hilichurl_fighter.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HilichurlFighterEntity object) {
        return buildEntityLoc("textures/entity/hilichurl_fighter.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HilichurlFighterEntity animatable) {
        return buildEntityLoc("animations/entity/hilichurl_fighter.animation.json");
    }

    @Override
    public void setCustomAnimations(HilichurlFighterEntity animatable, long instanceId, AnimationState<HilichurlFighterEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // The flag is read once, so both bone updates below act on the same value within a frame.
        boolean shouldRenderAlt = animatable.isUsingAfkTexture();
        getBone("wood").ifPresent((bone) -> {
            bone.setHidden(shouldRenderAlt);
        });
        getBone("wood4").ifPresent((bone) -> {
            bone.setHidden(!shouldRenderAlt);
        });
        getBone("head").ifPresent((bone) -> {
            float partialTick = animationState.getPartialTick();

            // rotLerp blends the previous and current angles by partialTick, taking the short way
            // past the 180° seam.
            float yHeadRot = Mth.rotLerp(partialTick, animatable.yHeadRotO, animatable.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, animatable.yBodyRotO, animatable.yBodyRot);
            // For example, a head at 10° and a body at 350° give -340°, which wraps to 20°.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            // Pitch uses plain lerp and is not wrapped.
            float headPitch = Mth.lerp(partialTick, animatable.xRotO, animatable.getXRot());
            // DEG_TO_RAD converts degrees to radians, so 45° becomes about 0.785.
            bone.setRotX(-headPitch * Mth.DEG_TO_RAD);
            bone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);
            // Roll is forced to zero.
            bone.setRotZ(0F);
        });
    }
}

/*
 * Points GeckoLib at the cryo slime's fixed model, texture and animation resources. Each frame,
 * the base animation runs first, and then the "head" bone is turned left or right to follow the
 * slime's look. Pitch is never touched here, so the animation alone controls it. Roll is held at
 * zero. Yaw is relative to the body and interpolated by the partial tick.
 */
package net.telvafen.hoyocraft.entity.client.model.slime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.CryoSlimeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;

public class CryoSlimeGeoModel extends GeoModel<CryoSlimeEntity> {
    /**
     * Each of these RawAnimations plays the named animation once. Its name matches the string
     * constant below.
     */
    public static final RawAnimation HURT_ANIM_ONE = RawAnimation.begin().thenPlay("hydro_slime.animation.hurt");
    public static final RawAnimation HURT_ANIM_TWO = RawAnimation.begin().thenPlay("hydro_slime.animation.hurttwo");
    public static final RawAnimation HURT_ANIM_THREE = RawAnimation.begin().thenPlay("hydro_slime.animation.hurtthree");

    /**
     * These are the same three animation names as strings.
     */
    public static final String HURT_ANIM_ONE_NAME = "hydro_slime.animation.hurt";
    public static final String HURT_ANIM_TWO_NAME = "hydro_slime.animation.hurttwo";
    public static final String HURT_ANIM_THREE_NAME = "hydro_slime.animation.hurtthree";


    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(CryoSlimeEntity object) {
        return buildEntityLoc("geo/entity/cryo_slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CryoSlimeEntity object) {
        return buildEntityLoc("textures/entity/cryo_slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CryoSlimeEntity animatable) {
        return buildEntityLoc("animations/entity/cryo_slime.animation.json");
    }

    @Override
    public void setCustomAnimations(CryoSlimeEntity animatable, long instanceId, AnimationState<CryoSlimeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        this.getBone("head").ifPresent((mainBodyBone) -> {
            CryoSlimeEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();
            // rotLerp blends the previous and current angles by partialTick, taking the short way
            // across the ±180° seam.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

            // For example, a head at 100° and a body at 120° give -20°. wrapDegrees keeps the
            // result in -180 to 180.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            // DEG_TO_RAD is π/180; -20° becomes about -0.349 radians before negation.
            mainBodyBone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);

            // Zero roll on every frame keeps the slime from tilting sideways.
            mainBodyBone.setRotZ(0F);

        });

    }
}

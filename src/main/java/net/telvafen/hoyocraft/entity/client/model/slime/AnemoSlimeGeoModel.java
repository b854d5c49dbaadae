/*
 * Supplies GeckoLib with the anemo slime's fixed model, texture and animation files. On each
 * frame, after the base animation pass, it turns the "head" bone to face where the slime looks.
 * Only yaw and roll are written here. The bone's pitch is left as the animation set it. Yaw is
 * measured from the body and smoothed by the partial tick.
 */
package net.telvafen.hoyocraft.entity.client.model.slime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.AnemoSlimeEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;

public class AnemoSlimeGeoModel extends GeoModel<AnemoSlimeEntity> {

    /**
     * These three RawAnimations each play, once, the animation whose name matches the string
     * constant below.
     */
    public static final RawAnimation HURT_ANIM_ONE = RawAnimation.begin().thenPlay("hydro_slime.animation.hurt");
    public static final RawAnimation HURT_ANIM_TWO = RawAnimation.begin().thenPlay("hydro_slime.animation.hurttwo");
    public static final RawAnimation HURT_ANIM_THREE = RawAnimation.begin().thenPlay("hydro_slime.animation.hurtthree");

    /**
     * These are the same three animation names as plain strings.
     */
    public static final String HURT_ANIM_ONE_NAME = "hydro_slime.animation.hurt";
    public static final String HURT_ANIM_TWO_NAME = "hydro_slime.animation.hurttwo";
    public static final String HURT_ANIM_THREE_NAME = "hydro_slime.animation.hurtthree";


    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(AnemoSlimeEntity object) {
        return buildEntityLoc("geo/entity/anemo_slime.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AnemoSlimeEntity object) {
        return buildEntityLoc("textures/entity/anemo_slime.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AnemoSlimeEntity animatable) {
        return buildEntityLoc("animations/entity/anemo_slime.animation.json");
    }

    @Override
    public void setCustomAnimations(AnemoSlimeEntity animatable, long instanceId, AnimationState<AnemoSlimeEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        this.getBone("head").ifPresent((mainBodyBone) -> {
            AnemoSlimeEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();
            // rotLerp blends the previous and current yaw by partialTick along the shorter arc.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

            // For example, a head at 350° and a body at 10° give 340°, which wraps to -20°.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            // 45° times DEG_TO_RAD is about 0.785 radians, negated here.
            mainBodyBone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);

            // Roll is pinned to zero on every frame.
            mainBodyBone.setRotZ(0F);

        });

    }
}

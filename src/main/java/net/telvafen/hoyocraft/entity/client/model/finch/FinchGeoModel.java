/*
 * Gives GeckoLib the finch's geometry, animation file and a texture that depends on the entity's
 * variant. All three resources live in the "hoyocraft" namespace, and only the texture changes
 * from one finch to another. On each frame, setCustomAnimations first lets the base class apply
 * the file-driven animation. It then turns the "head" bone toward where the entity is looking,
 * both up and down and side to side.
 */
package net.telvafen.hoyocraft.entity.client.model.finch;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.telvafen.hoyocraft.entity.custom.animal.birds.finch.FinchEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class FinchGeoModel extends GeoModel<FinchEntity> {

    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(FinchEntity object) {
        return buildEntityLoc("geo/entity/finch.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FinchEntity object) {
        // The default arm handles every variant that has no case below it, so any such variant
        // falls back to the golden texture.
        FinchEntity.Variant variant = object.getVariant();
        return switch (variant) {
            default -> ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/entity/finch/" + "golden" + "_finch.png");
            case EMERALD ->
                    ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/entity/finch/" + "emerald" + "_finch.png");
            case CRIMSON ->
                    ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/entity/finch/" + "crimson" + "_finch.png");
            case SNOW ->
                    ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/entity/finch/" + "snow" + "_finch.png");
        };
    }

    @Override
    public ResourceLocation getAnimationResource(FinchEntity animatable) {
        return buildEntityLoc("animations/entity/finch.animation.json");
    }

    @Override
    public void setCustomAnimations(FinchEntity animatable, long instanceId, AnimationState<FinchEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        getBone("head").ifPresent((bone) -> {
            FinchEntity entity = animationState.getAnimatable();
            float partialTick = animationState.getPartialTick();

            // rotLerp blends last tick's angle into this tick's angle by partialTick, the fraction
            // of a tick. It goes the shorter way round the circle, so the head turns smoothly
            // between ticks.
            float yHeadRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
            float yBodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
            // This is the head yaw measured from the body, wrapped into -180 to 180. For example,
            // a head at 170° and a body at -170° differ by 340°, which wraps to -20°.
            float netHeadYaw = Mth.wrapDegrees(yHeadRot - yBodyRot);
            float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
            // DEG_TO_RAD is π/180, turning degrees into the radians bones use; 30° becomes about
            // 0.524. Both axes are negated.
            bone.setRotX(-headPitch * Mth.DEG_TO_RAD);
            bone.setRotY(-netHeadYaw * Mth.DEG_TO_RAD);
            // Roll is set to zero on every frame, so this bone never tilts sideways.
            bone.setRotZ(0F);
        });
    }
}

// Stand-in for GeckoLib's GeoModel: resource ids of an animatable, its baked bones and the per-frame animation pass.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> bakedModels = new HashMap<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // Any location gives a new, bone-less model in this stub, whereas GeckoLib throws when the
        // model is missing from its cache.
        currentModel = bakedModels.computeIfAbsent(location, BakedGeoModel::new);
        return currentModel;
    }

    /** A bone of the model last baked (made on first lookup). */
    public Optional<GeoBone> getBone(String name) {
        if (currentModel == null) currentModel = new BakedGeoModel(null);
        // An unknown name makes and returns a new bone here, where GeckoLib gives an empty
        // Optional.
        return currentModel.getBone(name);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** Runs every controller of the animatable on its clock, then the model's own bone tweaks. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable) + animationState.getPartialTick();
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(animationState, tick);
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}

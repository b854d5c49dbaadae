// Stand-in for GeckoLib's GeoRenderer: the shared render pass (animate, draw the model into the buffers, run the layers).
package software.bernie.geckolib.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T>> getRenderLayers();

    ResourceLocation getTextureLocation(T animatable);

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return getGeoModel().getRenderType(animatable, texture);
    }

    /** Draws the model once with the given render type: recorded as a model draw when the buffers record. */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (bufferSource instanceof MultiBufferSource.BufferSource recorder) {
            recorder.recordModel(renderType, model.resource(), packedLight, packedOverlay, colour);
        }
    }

    /** One frame of one animatable: controllers and setCustomAnimations, the model pass, then each layer in order. */
    default void renderAnimatable(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, float partialTick,
                                  int packedLight, int packedOverlay, long instanceId, boolean isMoving) {
        GeoModel<T> geoModel = getGeoModel();
        BakedGeoModel model = geoModel.getBakedModel(geoModel.getModelResource(animatable));
        geoModel.handleAnimations(animatable, instanceId, new AnimationState<>(animatable, partialTick, isMoving));
        RenderType renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        VertexConsumer buffer = bufferSource.getBuffer(renderType);
        poseStack.pushPose();
        reRender(model, poseStack, bufferSource, animatable, renderType, buffer, partialTick, packedLight, packedOverlay, -1);
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }
}

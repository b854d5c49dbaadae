/*
 * Draws a textured square on the entity's "overlay" bone while the entity reports that its aggro
 * indicator is showing. GeckoLib calls render once per frame for each layer. This layer looks up
 * the bone, moves the pose stack into that bone's model space, raises and shrinks the drawing
 * space, then writes four corner vertices into a cutout, no-cull buffer for the indicator texture.
 * The pose is pushed before this and popped after it, so later layers see the stack unchanged.
 * Nothing is drawn when the model has no "overlay" bone.
 */
package net.telvafen.hoyocraft.entity.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class AggroIndicatorRenderLayer<T extends GenshinEntity, M extends GeoModel<T>> extends GeoRenderLayer<T> {

    public AggroIndicatorRenderLayer(GeoRenderer<T> geoRenderer) {
        super(geoRenderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // orElse(null) turns a model without an "overlay" bone into null, which the check below
        // treats as "draw nothing".
        GeoBone overlayBone = bakedModel.getBone("overlay").orElse(null);

        if (animatable.isShowingAggroIndicator() && overlayBone != null) {
            poseStack.pushPose();

            // Apply the bone's transformation matrix
            poseStack.mulPose(overlayBone.getModelSpaceMatrix());

            // Position the indicator above the entity
            float offsetY = 1.0f;
            float offsetZ = 0.0f;
            float offsetX = 0.0f;
            float scale = 0.4f;

            // The translate comes before the scale, so the 1.0 lift is in unscaled bone units and
            // the 0.4 only shrinks the quad itself.
            poseStack.translate(offsetX, offsetY, offsetZ); // Position indicator above the entity.
            // The corners at ±0.5 become ±0.2 after this scale, so the quad is 0.4 units across,
            // centred 1.0 above the bone origin.
            poseStack.scale(scale, scale, scale);

            // The matrices are read after every transform is pushed, so each corner below carries
            // the bone, lift and scale at once.
            Matrix4f modelViewMatrix = poseStack.last().pose();
            Matrix3f normalMatrix = poseStack.last().normal();

            // --- QUAD VERTEX COORDINATES ---
            float halfSize = 0.5f;
            // Opaque white leaves the texture's own colours unchanged.
            int color = FastColor.ARGB32.color(255, 255, 255, 255);
            Vector3f localNormal = new Vector3f(0, 0, 1);

            ResourceLocation indicatorTexture = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/aggro_indicator.png");
            // The quad follows the bone and is never turned toward the camera, so no-cull keeps it
            // visible from behind as well.
            RenderType renderTypeIndicator = RenderType.entityCutoutNoCull(indicatorTexture);
            VertexConsumer indicatorBuffer = bufferSource.getBuffer(renderTypeIndicator);

            // Bottom-left corner
            Vector3f pos1 = modelViewMatrix.transformPosition(new Vector3f(-halfSize, -halfSize, 0));
            // JOML's transform overwrites the vector it is given, so each call works on a copy and
            // localNormal stays (0, 0, 1).
            Vector3f normal1 = normalMatrix.transform(new Vector3f(localNormal));
            // The bottom corners use v = 1 and the top corners use v = 0, so the image's top row
            // is drawn at the top of the quad.
            indicatorBuffer.addVertex(pos1.x(), pos1.y(), pos1.z(), color, 0.0f, 1.0f, packedOverlay, packedLight, normal1.x(), normal1.y(), normal1.z());
            // Bottom-right corner
            Vector3f pos2 = modelViewMatrix.transformPosition(new Vector3f(halfSize, -halfSize, 0));
            Vector3f normal2 = normalMatrix.transform(new Vector3f(localNormal));
            indicatorBuffer.addVertex(pos2.x(), pos2.y(), pos2.z(), color, 1.0f, 1.0f, packedOverlay, packedLight, normal2.x(), normal2.y(), normal2.z());
            // Top-right corner
            Vector3f pos3 = modelViewMatrix.transformPosition(new Vector3f(halfSize, halfSize, 0));
            Vector3f normal3 = normalMatrix.transform(new Vector3f(localNormal));
            indicatorBuffer.addVertex(pos3.x(), pos3.y(), pos3.z(), color, 1.0f, 0.0f, packedOverlay, packedLight, normal3.x(), normal3.y(), normal3.z());
            // Top-left corner
            Vector3f pos4 = modelViewMatrix.transformPosition(new Vector3f(-halfSize, halfSize, 0));
            Vector3f normal4 = normalMatrix.transform(new Vector3f(localNormal));
            indicatorBuffer.addVertex(pos4.x(), pos4.y(), pos4.z(), color, 0.0f, 0.0f, packedOverlay, packedLight, normal4.x(), normal4.y(), normal4.z());

            // This pop matches the push above and undoes the bone transform, lift and scale before
            // the next layer runs.
            poseStack.popPose();
        }
    }
}

package net.telvafen.hoyocraft.entity.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.ElectroSlimeEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * A glowing layer that renders the entity's glow mask texture only while
 * the Electro Slime is charged.
 */
public class ConditionalAutoGlowingGeoLayer<T extends ElectroSlimeEntity> extends GeoRenderLayer<T> {

    public ConditionalAutoGlowingGeoLayer(GeoRenderer<T> entityRendererIn) {
        super(entityRendererIn);
    }

    /**
     * Gets the texture ResourceLocation for the glow texture.
     * <p>
     * Default implementation inserts a '_glowmask' suffix before the base texture's file extension.
     */
    protected ResourceLocation getActualGlowTextureLocation(T animatable) {
        // Derived from whatever texture the renderer resolves for this entity, so each base
        // texture needs a matching mask file.
        ResourceLocation baseTexture = this.renderer.getTextureLocation(animatable);
        String path = baseTexture.getPath();
        // Splits at the last '.', so "textures/entity/a.png" becomes
        // "textures/entity/a_glowmask.png". The base path must contain a '.'; with none,
        // lastIndexOf returns -1 and substring throws.
        String glowPath = path.substring(0, path.lastIndexOf('.')) + "_glowmask" + path.substring(path.lastIndexOf('.'));
        return ResourceLocation.fromNamespaceAndPath(baseTexture.getNamespace(), glowPath);
    }

    /**
     * Gets the {@link RenderType} that the emissive texture should render with.
     * <p>
     * Override this if your model's texture is in a different location, or if you need it to render with a different RenderType.
     */
    protected RenderType getActualGlowRenderType(T animatable) {
        // The eyes type draws the mask independent of world light, which is what makes it glow.
        return RenderType.eyes(getActualGlowTextureLocation(animatable));
    }

    /**
     * Runs after the base model each frame. Returning early while not charged makes the glow
     * follow the charged state with no other bookkeeping.
     */
    @Override
    public void render(PoseStack poseStack,
                       T animatable,
                       BakedGeoModel bakedModel,
                       RenderType originalRenderType,
                       MultiBufferSource bufferSource,
                       VertexConsumer originalBuffer,
                       float partialTick,
                       int packedLight,
                       int packedOverlay) {
        // Only render glow when charged
        if (!animatable.isCharged())
            return;

        // Create glowing render type and buffer
        RenderType emissiveRenderType = getActualGlowRenderType(animatable);
        // A separate buffer for the emissive type is required because originalBuffer belongs to
        // the base render type. The reRender call passes NO_OVERLAY so the hurt tint is not
        // applied, and -1 (opaque white) so mask colours are untinted.
        VertexConsumer emissiveBuffer = bufferSource.getBuffer(emissiveRenderType);

        // Re-render the model with the glow texture
        this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                emissiveRenderType, emissiveBuffer, partialTick, packedLight,
                OverlayTexture.NO_OVERLAY, -1);
    }
}

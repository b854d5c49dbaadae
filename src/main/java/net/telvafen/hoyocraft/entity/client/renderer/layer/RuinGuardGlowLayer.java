package net.telvafen.hoyocraft.entity.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Glow layer for the RuinGuard entity - renders its emissive glow mask texture
 * while the guard is not in an inactive state.
 */
public class RuinGuardGlowLayer<T extends RuinGuardEntity> extends GeoRenderLayer<T> {

    public RuinGuardGlowLayer(GeoRenderer<T> entityRendererIn) {
        super(entityRendererIn);
    }

    /**
     * Gets the glow texture ResourceLocation for the RuinGuard.
     * Uses the ruinguard_glowmask.png texture which contains emissive areas.
     */
    protected ResourceLocation getGlowTextureLocation(T animatable) {
        // Only the namespace is taken from the base texture; the path is fixed, so every guard
        // uses this one mask whatever its base texture.
        ResourceLocation baseTexture = this.renderer.getTextureLocation(animatable);
        // Extract namespace from base texture and construct glow path
        return ResourceLocation.fromNamespaceAndPath(
            baseTexture.getNamespace(),
            "textures/entity/ruinguard_glowmask.png"
        );
    }

    /**
     * Gets the RenderType for the glow texture.
     * Uses the translucent emissive entity render type.
     */
    protected RenderType getGlowRenderType(T animatable) {
        // Unlike the electro slime's eyes type, this is a translucent type, so the alpha in the
        // mask decides how strongly each area glows.
        return RenderType.entityTranslucentEmissive(getGlowTextureLocation(animatable));
    }

    /**
     * Any inactive state above zero hides the glow; zero or below lets it draw.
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
        // Don't render glow if ruin guard is in an inactive state
        if (animatable.getInactiveState() > 0) {
            return;
        }

        RenderType emissiveRenderType = getGlowRenderType(animatable);
        // A separate buffer is needed because originalBuffer belongs to the base render type.
        // NO_OVERLAY keeps the hurt tint off the glow, and -1 (opaque white) leaves mask colours
        // untinted.
        VertexConsumer emissiveBuffer = bufferSource.getBuffer(emissiveRenderType);

        // Re-render the model with the glow texture
        this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                emissiveRenderType, emissiveBuffer, partialTick, packedLight,
                OverlayTexture.NO_OVERLAY, -1);
    }
}

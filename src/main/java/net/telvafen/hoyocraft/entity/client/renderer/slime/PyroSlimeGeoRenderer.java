/*
 * Renders the pyro slime through GeckoLib from PyroSlimeGeoModel with a 0.4-block shadow and the
 * health bar, shield bar and aggro indicator layers. On every render call it replaces the supplied
 * light value with a fixed maximum.
 */
package net.telvafen.hoyocraft.entity.client.renderer.slime;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.client.renderer.ShieldBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.model.slime.PyroSlimeGeoModel;
import net.telvafen.hoyocraft.entity.client.renderer.AggroIndicatorRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.HealthBarRenderLayer;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.PyroSlimeEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PyroSlimeGeoRenderer extends GeoEntityRenderer<PyroSlimeEntity> {

    /**
     * This packs block light 15 and sky light 15, the highest levels. Block light goes into bits
     * 4-7 and sky light into bits 20-23, giving 240 + 15728640 = 15728880.
     */
    private static final int MAX_PACKED_LIGHT = LightTexture.pack(0xF, 0xF);

    public PyroSlimeGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new PyroSlimeGeoModel());
        this.shadowRadius = 0.4F;
        this.addRenderLayer(new HealthBarRenderLayer<>(this));
        this.addRenderLayer(new ShieldBarRenderLayer<>(this));
        this.addRenderLayer(new AggroIndicatorRenderLayer<>(this));
    }

    // Always render at full brightness, ignoring the world light level
    @Override
    public void render(PyroSlimeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The packedLight argument, which comes from the entity's surroundings, is discarded. The
        // constant is passed to GeckoLib in its place.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, MAX_PACKED_LIGHT);
    }
}

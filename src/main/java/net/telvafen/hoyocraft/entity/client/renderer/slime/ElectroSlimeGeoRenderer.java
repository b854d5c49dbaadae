/*
 * Renders the electro slime through GeckoLib from ElectroSlimeGeoModel with a 0.4-block shadow.
 * Unlike the other slimes, it adds a glow layer that redraws the model with a glow-mask texture
 * only while the slime is charged, and it adds the shield bar last.
 */
package net.telvafen.hoyocraft.entity.client.renderer.slime;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.client.renderer.ShieldBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.model.slime.ElectroSlimeGeoModel;
import net.telvafen.hoyocraft.entity.client.renderer.AggroIndicatorRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.HealthBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.layer.ConditionalAutoGlowingGeoLayer;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.ElectroSlimeEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ElectroSlimeGeoRenderer extends GeoEntityRenderer<ElectroSlimeEntity> {
    public ElectroSlimeGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ElectroSlimeGeoModel());
        this.shadowRadius = 0.4F;
        this.addRenderLayer(new HealthBarRenderLayer<>(this));
        this.addRenderLayer(new AggroIndicatorRenderLayer<>(this));
        // The glow layer builds its texture path from this renderer's base texture by inserting
        // _glowmask before the extension. For example, slime.png becomes slime_glowmask.png.
        this.addRenderLayer(new ConditionalAutoGlowingGeoLayer<>(this));
        this.addRenderLayer(new ShieldBarRenderLayer<>(this));
    }

    /**
     * This keeps GeckoLib's default lookup. Whatever it returns is also the base path from which
     * the glow layer derives its glow-mask texture.
     */
    @Override
    public ResourceLocation getTextureLocation(ElectroSlimeEntity instance) {
        return super.getTextureLocation(instance);
    }
}

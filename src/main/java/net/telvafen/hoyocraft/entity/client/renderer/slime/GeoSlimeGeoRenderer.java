/*
 * Renders the geo slime through GeckoLib from GeoSlimeGeoModel with a 0.4-block shadow. GeckoLib
 * draws the model first and then runs the overlay layers attached here.
 */
package net.telvafen.hoyocraft.entity.client.renderer.slime;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.client.renderer.ShieldBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.model.slime.GeoSlimeGeoModel;
import net.telvafen.hoyocraft.entity.client.renderer.AggroIndicatorRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.HealthBarRenderLayer;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.GeoSlimeEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GeoSlimeGeoRenderer extends GeoEntityRenderer<GeoSlimeEntity> {
    public GeoSlimeGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GeoSlimeGeoModel());
        this.shadowRadius = 0.4F;
        // The layers are drawn in the order they are added: the health bar, then the shield bar,
        // then the aggro indicator. Each is given this renderer.
        this.addRenderLayer(new HealthBarRenderLayer<>(this));
        this.addRenderLayer(new ShieldBarRenderLayer<>(this));
        this.addRenderLayer(new AggroIndicatorRenderLayer<>(this));
    }
}

/*
 * Renders the hydro slime through GeckoLib from HydroSlimeGeoModel with a 0.4-block shadow. Every
 * frame, GeckoLib draws the base model and then runs the layers added below.
 */
package net.telvafen.hoyocraft.entity.client.renderer.slime;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.client.renderer.ShieldBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.model.slime.HydroSlimeGeoModel;
import net.telvafen.hoyocraft.entity.client.renderer.AggroIndicatorRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.HealthBarRenderLayer;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.HydroSlimeEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HydroSlimeGeoRenderer extends GeoEntityRenderer<HydroSlimeEntity> {
    public HydroSlimeGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HydroSlimeGeoModel());
        this.shadowRadius = 0.4F;
        // Adding order is drawing order: health bar, then shield bar, then aggro indicator. Each
        // layer receives this renderer.
        this.addRenderLayer(new HealthBarRenderLayer<>(this));
        this.addRenderLayer(new ShieldBarRenderLayer<>(this));
        this.addRenderLayer(new AggroIndicatorRenderLayer<>(this));
    }
}

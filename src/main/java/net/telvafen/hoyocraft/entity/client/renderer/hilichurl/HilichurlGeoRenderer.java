/*
 * Renders the plain hilichurl through GeckoLib from HilichurlGeoModel with a 0.4-block shadow.
 * Every frame, GeckoLib draws the base model and then runs the layers added in the constructor.
 */
package net.telvafen.hoyocraft.entity.client.renderer.hilichurl;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.client.renderer.ShieldBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.model.hilichurl.HilichurlGeoModel;
import net.telvafen.hoyocraft.entity.client.renderer.AggroIndicatorRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.HealthBarRenderLayer;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HilichurlGeoRenderer extends GeoEntityRenderer<HilichurlEntity> {
    public HilichurlGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HilichurlGeoModel());
        this.shadowRadius = 0.4F;
        // Each layer is given this renderer. Adding order is drawing order: health bar, then
        // shield bar, then aggro indicator, the same stack the fighter uses.
        this.addRenderLayer(new HealthBarRenderLayer<>(this));
        this.addRenderLayer(new ShieldBarRenderLayer<>(this));
        this.addRenderLayer(new AggroIndicatorRenderLayer<>(this));
    }
}

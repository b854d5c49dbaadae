/*
 * Renders the hilichurl fighter through GeckoLib from HilichurlFighterGeoModel with a 0.4-block
 * ground shadow. Every frame, GeckoLib draws the base model first and then runs the layers
 * attached in the constructor.
 */
package net.telvafen.hoyocraft.entity.client.renderer.hilichurl;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.client.renderer.ShieldBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.model.hilichurl.HilichurlFighterGeoModel;
import net.telvafen.hoyocraft.entity.client.renderer.AggroIndicatorRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.HealthBarRenderLayer;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HilichurlFighterGeoRenderer extends GeoEntityRenderer<HilichurlFighterEntity> {
    public HilichurlFighterGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HilichurlFighterGeoModel());
        this.shadowRadius = 0.4F;
        // Layers run in the order they are added, so the shield bar is drawn after the health bar
        // and before the aggro indicator. Each layer is handed this renderer so it can reach the
        // entity's model and texture.
        this.addRenderLayer(new HealthBarRenderLayer<>(this));
        this.addRenderLayer(new ShieldBarRenderLayer<>(this));
        this.addRenderLayer(new AggroIndicatorRenderLayer<>(this));
    }
}

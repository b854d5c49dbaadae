/*
 * Renders the finch through GeckoLib from FinchGeoModel with no overlay layers, so no health bar
 * or aggro indicator is drawn over it. Its 0.1-block shadow is the smallest of these renderers.
 */
package net.telvafen.hoyocraft.entity.client.renderer.finch;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.entity.client.model.finch.FinchGeoModel;
import net.telvafen.hoyocraft.entity.custom.animal.birds.finch.FinchEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FinchGeoRenderer extends GeoEntityRenderer<FinchEntity> {
    public FinchGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FinchGeoModel());
        this.shadowRadius = 0.1F;
    }
}

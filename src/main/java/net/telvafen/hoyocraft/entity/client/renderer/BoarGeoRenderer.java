/*
 * Renders the boar entity through GeckoLib with its BoarGeoModel and sets its ground shadow radius
 * to 0.4.
 */
package net.telvafen.hoyocraft.entity.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.entity.client.model.BoarGeoModel;
import net.telvafen.hoyocraft.entity.custom.animal.boar.BoarEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BoarGeoRenderer extends GeoEntityRenderer<BoarEntity> {
    public BoarGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BoarGeoModel());
        this.shadowRadius = 0.4f;
    }
}

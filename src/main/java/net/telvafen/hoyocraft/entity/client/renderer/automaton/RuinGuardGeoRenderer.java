/*
 * Draws the ruin guard through GeckoLib from RuinGuardGeoModel, with the widest ground shadow of
 * these renderers. Three overlay layers sit on the base model. The last one redraws the model with
 * an emissive glow-mask texture, but only while the guard's inactive state is zero or below.
 */
package net.telvafen.hoyocraft.entity.client.renderer.automaton;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.entity.client.model.automaton.RuinGuardGeoModel;
import net.telvafen.hoyocraft.entity.client.renderer.AggroIndicatorRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.HealthBarRenderLayer;
import net.telvafen.hoyocraft.entity.client.renderer.layer.RuinGuardGlowLayer;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RuinGuardGeoRenderer extends GeoEntityRenderer<RuinGuardEntity> {
    public RuinGuardGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new RuinGuardGeoModel());
        // Shadow radius is in blocks: 1.0 here, against 0.4 for the slimes and hilichurls and 0.1
        // for the finch.
        this.shadowRadius = 1.0F;

        // Layers render in the order they are added: health bar, aggro indicator, then glow
        this.addRenderLayer(new HealthBarRenderLayer<>(this));
        this.addRenderLayer(new AggroIndicatorRenderLayer<>(this));
        this.addRenderLayer(new RuinGuardGlowLayer<>(this));
    }
}

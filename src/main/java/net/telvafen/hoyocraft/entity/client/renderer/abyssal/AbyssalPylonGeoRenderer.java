/*
 * Renders the abyssal pylon entity through GeckoLib with its AbyssalPylonGeoModel and replaces the
 * world light level with full brightness. As a result, the pylon stays fully lit at night and
 * underground.
 */
package net.telvafen.hoyocraft.entity.client.renderer.abyssal;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.entity.client.model.abyssal.AbyssalPylonGeoModel;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssalPylonEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AbyssalPylonGeoRenderer extends GeoEntityRenderer<AbyssalPylonEntity> {
    public AbyssalPylonGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new AbyssalPylonGeoModel());
    }

    @Override
    public void render(AbyssalPylonEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 0xF000F0 puts both block and sky light at their maximum of 15, so the light level
        // sampled at the pylon's position, passed in as packedLight, never reaches the model.
        int maxLight = 0xF000F0;
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, maxLight);
    }
}

/*
 * Renders the abyss portal entity through GeckoLib with its AbyssPortalGeoModel and always passes
 * the brightest packed light value. Because of this, the portal looks the same in darkness as in
 * daylight.
 */
package net.telvafen.hoyocraft.entity.client.renderer.abyssal;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.telvafen.hoyocraft.entity.client.model.abyssal.AbyssPortalGeoModel;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AbyssPortalGeoRenderer extends GeoEntityRenderer<AbyssPortalEntity> {
    public AbyssPortalGeoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new AbyssPortalGeoModel());
    }

    @Override
    public void render(AbyssPortalEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 0xF000F0 packs block light 15 in the low half and sky light 15 in the high half, each
        // shifted left by 4, which is full brightness. The incoming packedLight is ignored.
        int maxLight = 0xF000F0;
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, maxLight);
    }
}

package net.telvafen.hoyocraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.telvafen.hoyocraft.block.entity.custom.InactiveRuinGuardBlockEntity;
import net.telvafen.hoyocraft.entity.client.model.automaton.InactiveRuinGuardGeoModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Draws the dormant ruin guard block with the ruin guard's geometry and its inactive texture.
 */
public class InactiveRuinGuardRenderer extends GeoBlockRenderer<InactiveRuinGuardBlockEntity> {
    public InactiveRuinGuardRenderer(BlockEntityRendererProvider.Context context) {
        super(new InactiveRuinGuardGeoModel());
    }
}

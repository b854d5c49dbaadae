/*
 * Supplies GeckoLib resources for the inactive ruin guard block entity. It reuses the geometry and
 * animation files of RuinGuardGeoModel but always applies the inactive texture.
 */
package net.telvafen.hoyocraft.entity.client.model.automaton;

import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.block.entity.custom.InactiveRuinGuardBlockEntity;

import software.bernie.geckolib.model.GeoModel;

public class InactiveRuinGuardGeoModel extends GeoModel<InactiveRuinGuardBlockEntity> {
    /**
     * Adds the hoyocraft namespace to each asset path.
     */
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }
    @Override
    public ResourceLocation getModelResource(InactiveRuinGuardBlockEntity animatable) {
        return this.buildEntityLoc("geo/entity/ruinguard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(InactiveRuinGuardBlockEntity animatable) {
        // This is the same texture RuinGuardGeoModel picks for a guard whose inactive state is
        // above zero.
        return this.buildEntityLoc("textures/entity/ruinguard_inactive.png");
    }

    @Override
    public ResourceLocation getAnimationResource(InactiveRuinGuardBlockEntity animatable) {
        return this.buildEntityLoc("animations/entity/ruinguard.animation.json");
    }
}

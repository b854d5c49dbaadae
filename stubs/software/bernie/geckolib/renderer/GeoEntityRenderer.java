// Stand-in for GeckoLib's GeoEntityRenderer: renders a GeckoLib entity through its GeoModel and render layers.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    /** Average horizontal speed (blocks per tick) from which an entity counts as moving. */
    public static final float MOTION_THRESHOLD = 0.015f;

    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Vec3 velocity = entity.getDeltaMovement();
        // Example: x 0.02 and z 0.01 average 0.015, so the entity counts as moving; this stub
        // skips GeckoLib's extra limb-swing check for living entities.
        boolean moving = (Math.abs(velocity.x) + Math.abs(velocity.z)) / 2 >= MOTION_THRESHOLD;
        // entityYaw is unused here, so the model is not turned with the entity as GeckoLib does.
        renderAnimatable(poseStack, entity, bufferSource, partialTick, packedLight, OverlayTexture.NO_OVERLAY, entity.getId(), moving);
    }
}

/*
 * Draws a shield bar above a GeckoLib-rendered entity whose shield capability is present and
 * active. The render method anchors the pose at the model's "overlay" bone, offsets upward, and
 * keeps only that position. It then faces the bar toward the camera and scales it. Two quads go
 * into one buffer: a fixed-color background and a foreground whose width follows current over max
 * shield health. Every vertex passes through addQuadVertex, which applies the final pose matrix.
 */
package net.telvafen.hoyocraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ShieldBarRenderLayer<T extends GenshinEntity, M extends GeoModel<T>>
        extends GeoRenderLayer<T>
{
    /**
     * Bar size in local units before RENDER_SCALE is applied, so the drawn bar is 0.5 wide and
     * 0.05 tall.
     */
    private static final float BAR_WIDTH = 1.0F;
    private static final float BAR_HEIGHT = 0.1F;
    private static final float RENDER_SCALE = 0.5F;
    /**
     * Applied before the rotation is reset, so the 0.25 rise is measured along the overlay bone's
     * own Y axis.
     */
    private static final float VERTICAL_OFFSET = 0.25F;

    private static final float HORIZONTAL_OFFSET = 0.0F;
    private static final float Z_OFFSET = 0.1F;

    /**
     * Depth gap between the two quads, so the foreground sits in front of the background instead
     * of fighting it for depth.
     */
    private static final float Z_SEPARATION = 0.005F;
    /**
     * Packed color handed unchanged to setColor for the background quad.
     */
    private static final int BG_COLOR = 0x96323232;
    /**
     * Both quads share this render type, so they are written to the same buffer.
     */
    private static final RenderType SHIELD_BAR_RENDER_TYPE = RenderType.lightning();

    /**
     * Constructor for the render layer.
     *
     * @param geoRenderer The renderer instance for our entity.
     */
    public ShieldBarRenderLayer(GeoRenderer<T> geoRenderer) {
        super(geoRenderer);
    }

    /**
     * Any early return happens before pushPose, so the pose stack stays balanced on every path.
     */
    @Override
    public void render(
            PoseStack poseStack,
            T entity,
            BakedGeoModel bakedModel,
            RenderType renderType,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            float partialTick,
            int packedLight,
            int packedOverlay)
    {
        IShield shield = entity.getCapability(ShieldCapability.SHIELD_CAPABILITY);
        // Entities without the capability, or with a shield that is not active, get no bar at all.
        if (shield == null || !shield.isActive()) {return; }

        GeoBone overlayBone = bakedModel.getBone("overlay").orElse(null);
        // A model with no bone named "overlay" shows no bar.
        if (overlayBone == null) {return; }

        poseStack.pushPose();
        // Follows the bone's model-space transform so the bar tracks where the bone is in the
        // animated pose.
        poseStack.mulPose(overlayBone.getModelSpaceMatrix());

        poseStack.translate(HORIZONTAL_OFFSET, VERTICAL_OFFSET, 0.0F);

        // Billboard the bar towards the camera. The stack now turns with the entity and its bone, so
        // only its position is kept and the camera rotation below is the bar's whole rotation.
        poseStack.last().pose().set3x3(new Matrix3f());
        poseStack.last().normal().identity();
        float cameraYRot = Minecraft.getInstance().getEntityRenderDispatcher().camera.getYRot();
        float cameraXRot = Minecraft.getInstance().getEntityRenderDispatcher().camera.getXRot();
        // Yaw is applied first, then pitch, which turns the quad's +Z face toward the camera.
        poseStack.mulPose(new Quaternionf().fromAxisAngleDeg(0, 1, 0, -cameraYRot));
        poseStack.mulPose(new Quaternionf().fromAxisAngleDeg(1, 0, 0, cameraXRot));

        // Scaling comes after the rotation so it shrinks the bar in its camera-facing plane.
        poseStack.scale(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);

        // Render the actual bar
        Matrix4f modelViewMatrix = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        // The bar takes a buffer for its own render type rather than using the supplied buffer,
        // which belongs to the entity's render type.
        VertexConsumer barBuffer = bufferSource.getBuffer(SHIELD_BAR_RENDER_TYPE);

        float shieldPercentage = 0.0F;
        // A max of zero or less leaves the percentage at 0, so the foreground quad has zero width
        // and nothing divides by zero.
        if (shield.getMaxHealth() > 0) {
            shieldPercentage = shield.getCurrentHealth() / shield.getMaxHealth();
        }
        // Clamps overfull or negative shields, e.g. current 50 of max 40 gives 1.25, which becomes
        // 1.0.
        shieldPercentage = Math.max(0.0F, Math.min(1.0F, shieldPercentage));
        // E.g. current 30 of max 40 gives 0.75, so the foreground spans x from -0.5 to 0.25.
        float currentBarWidth = BAR_WIDTH * shieldPercentage;

        // Render background bar
        float bgX1 = -BAR_WIDTH / 2, bgX2 = BAR_WIDTH / 2;
        float bgY1 = -BAR_HEIGHT / 2, bgY2 = BAR_HEIGHT / 2;
        // The normal matrix was reset and then rotated by the camera, so this normal points out of
        // the bar's face.
        Vector3f normal = normalMatrix.transform(new Vector3f(0, 0, 1));

        // The four corners go around the rectangle in order (x1,y1), (x1,y2), (x2,y2), (x2,y1) to
        // form one quad.
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX1, bgY1, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX1, bgY2, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX2, bgY2, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX2, bgY1, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);

        // Render foreground bar slightly in front of the background
        float fgX1 = -BAR_WIDTH / 2, fgX2 = -BAR_WIDTH / 2 + currentBarWidth;
        float fgY1 = -BAR_HEIGHT / 2, fgY2 = BAR_HEIGHT / 2;
        // The filled part takes its color from the shield's definition, so each shield type can
        // show a different bar color.
        int fgColor = shield.getDefinition().color();
        addQuadVertex(barBuffer, modelViewMatrix, normal, fgX1, fgY1, Z_OFFSET + Z_SEPARATION, fgColor, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, fgX1, fgY2, Z_OFFSET + Z_SEPARATION, fgColor, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, fgX2, fgY2, Z_OFFSET + Z_SEPARATION, fgColor, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, fgX2, fgY1, Z_OFFSET + Z_SEPARATION, fgColor, packedLight, packedOverlay);

        poseStack.popPose();
    }

    /**
     * A helper method to add a single vertex for a 2D quad, using the
     * already transformed and scaled poseStack matrix.
     */
    private void addQuadVertex(
            VertexConsumer consumer,
            Matrix4f modelViewMatrix,
            Vector3f normal,
            float x, float y, float z,
            int color,
            int packedLight,
            int packedOverlay)
    {
        // Transform the local-space vertex position by the model-view matrix.
        Vector3f pos = modelViewMatrix.transformPosition(new Vector3f(x, y, z));

        // Add the vertex with all of its attributes.
        consumer.addVertex(pos.x(), pos.y(), pos.z())
                .setColor(color)
                .setUv(0, 0) // No texture, so UVs don't matter
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x(), normal.y(), normal.z());
    }
}

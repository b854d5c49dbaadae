/*
 * Draws a two-part health bar above the entity's "overlay" bone while the entity is alive and
 * below full health. The bar takes its position from the bone, raised along the bone's up axis.
 * Its rotation is then replaced with the camera's yaw and pitch, so the bar faces the viewer. A
 * translucent grey quad the full width of the bar is drawn first, then a green quad whose width is
 * in proportion to health, set slightly further along z. Both quads go into one buffer through
 * addQuadVertex, which transforms each corner and writes it with zero UV.
 */
package net.telvafen.hoyocraft.entity.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FastColor;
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

public class HealthBarRenderLayer<T extends GenshinEntity, M extends GeoModel<T>> extends GeoRenderLayer<T> {

    private static final float BAR_WIDTH = 1.0f;
    private static final float BAR_HEIGHT = 0.15f;
    private static final float HORIZONTAL_OFFSET = 0.0f;
    private static final float VERTICAL_OFFSET = 0.4f;
    private static final float RENDER_SCALE = 0.5f;
    private static final float Z_OFFSET = 0.1f;
    private static final float Z_SEPARATION = 0.005f;

    /**
     * An alpha of 150 out of 255 makes the background partly see-through, while the foreground is
     * fully opaque.
     */
    private static final int BG_COLOR = FastColor.ARGB32.color(150, 50, 50, 50);
    private static final int FG_COLOR = FastColor.ARGB32.color(255, 0, 200, 0);
    /**
     * Both quads share this one render type, so a single buffer holds the whole bar.
     */
    private static final RenderType HEALTH_BAR_RENDER_TYPE = RenderType.lightning();

    public HealthBarRenderLayer(GeoRenderer<T> geoRenderer) {
        super(geoRenderer);
    }

    @Override
    public void render(PoseStack poseStack, T entity, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Returns at full health (for example 20/20) and for dead entities, so the bar only
        // appears on a living, hurt entity.
        if (!(entity.getHealth() < entity.getMaxHealth() && entity.isAlive())) {
            return;
        }

        GeoBone overlayBone = bakedModel.getBone("overlay").orElse(null);

        if (overlayBone == null) return;

        poseStack.pushPose();

        poseStack.mulPose(overlayBone.getModelSpaceMatrix());
        // This lift is applied while the bone's rotation is still in the matrix, so the 0.4 runs
        // along the bone's own up axis before the rotation is removed.
        poseStack.translate(HORIZONTAL_OFFSET, VERTICAL_OFFSET, 0.0f);

        // The stack turns with the entity and its bone, so only its position is kept and the
        // camera rotation below is the bar's whole rotation.
        poseStack.last().pose().set3x3(new Matrix3f());
        // Setting the 3x3 part to identity also removes any entity or bone scale, so the bar keeps
        // the same size whatever the model's size.
        poseStack.last().normal().identity();
        float cameraYRot = Minecraft.getInstance().getEntityRenderDispatcher().camera.getYRot();
        float cameraXRot = Minecraft.getInstance().getEntityRenderDispatcher().camera.getXRot();
        // The yaw is applied first, negated, about Y, and the pitch then turns about the
        // already-yawed X axis; swapping the two would tilt the bar wrongly when the camera looks
        // up or down.
        poseStack.mulPose(new Quaternionf().fromAxisAngleDeg(0, 1, 0, -cameraYRot));
        poseStack.mulPose(new Quaternionf().fromAxisAngleDeg(1, 0, 0, cameraXRot));

        // The scale comes after the rotation, so the 1.0 × 0.15 bar is drawn 0.5 × 0.075 units in
        // front of the camera.
        poseStack.scale(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);

        Matrix4f modelViewMatrix = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();

        VertexConsumer barBuffer = bufferSource.getBuffer(HEALTH_BAR_RENDER_TYPE);

        // For example 15/20 gives 0.75, so the green quad runs from -0.5 to 0.25.
        float healthPercentage = entity.getHealth() / entity.getMaxHealth();
        // The division already happened, so a zero or negative max, whose quotient may be infinite
        // or NaN, is overwritten here with 0.
        if (entity.getMaxHealth() <= 0) healthPercentage = 0;
        // The clamp keeps currentBarWidth between 0 and BAR_WIDTH, so the green quad never extends
        // past the background.
        healthPercentage = Math.max(0.0f, Math.min(1.0f, healthPercentage));

        float currentBarWidth = BAR_WIDTH * healthPercentage;

        // --- Draw Background Bar ---
        float bgX1 = -BAR_WIDTH / 2f;
        float bgX2 = BAR_WIDTH / 2f;
        float bgY1 = -BAR_HEIGHT / 2f;
        float bgY2 = BAR_HEIGHT / 2f;

        // The normal matrix is identity apart from the camera rotation, so both quads share this
        // facing normal.
        Vector3f normal = normalMatrix.transform(new Vector3f(0, 0, 1));

        // Corners go bottom-left, top-left, top-right, bottom-right, and the foreground below uses
        // the same order.
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX1, bgY1, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX1, bgY2, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX2, bgY2, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, normal, bgX2, bgY1, Z_OFFSET, BG_COLOR, packedLight, packedOverlay);

        // --- Draw Foreground Bar ---
        float fgX1 = -BAR_WIDTH / 2f;
        float fgX2 = -BAR_WIDTH / 2f + currentBarWidth;
        float fgY1 = -BAR_HEIGHT / 2f;
        float fgY2 = BAR_HEIGHT / 2f;
        Vector3f fgNormal = normalMatrix.transform(new Vector3f(0, 0, 1));

        // Z_SEPARATION puts the green quad 0.005 further along z than the background, so the two
        // never share a depth and flicker.
        addQuadVertex(barBuffer, modelViewMatrix, fgNormal, fgX1, fgY1, Z_OFFSET + Z_SEPARATION, FG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, fgNormal, fgX1, fgY2, Z_OFFSET + Z_SEPARATION, FG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, fgNormal, fgX2, fgY2, Z_OFFSET + Z_SEPARATION, FG_COLOR, packedLight, packedOverlay);
        addQuadVertex(barBuffer, modelViewMatrix, fgNormal, fgX2, fgY1, Z_OFFSET + Z_SEPARATION, FG_COLOR, packedLight, packedOverlay);

        poseStack.popPose();
    }

    /**
     * Transforms one corner into camera-facing space and writes it with the given colour, light
     * and overlay; UV is fixed at 0, 0 because the bar uses no texture image.
     */
    private void addQuadVertex(VertexConsumer consumer, Matrix4f modelViewMatrix, Vector3f normal, float x, float y, float z, int color, int packedLight, int packedOverlay) {
        Vector3f pos = modelViewMatrix.transformPosition(new Vector3f(x, y, z));
        consumer.addVertex(pos.x(), pos.y(), pos.z())
                .setColor(color)
                .setUv(0, 0)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(normal.x(), normal.y(), normal.z());
    }
}

package net.telvafen.hoyocraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.telvafen.hoyocraft.block.entity.custom.PortableStoveBlockEntity;

/**
 * Renderer for the Portable Stove Block Entity.
 * <p>
 * Displays the contents of the stove as items lying on top of the block:
 * </p>
 * <ul>
 *   <li>Each slot is rendered slightly higher than the previous one.</li>
 *   <li>Each item gets a small random drift, a random spin around its local Z axis and a slight random tilt,
 *   all seeded from the block position and slot index so they stay stable between frames.</li>
 *   <li>Items rotate with the stove block's facing direction.</li>
 * </ul>
 */
public class PortableStoveRenderer implements BlockEntityRenderer<PortableStoveBlockEntity>
{

    private final ItemRenderer itemRenderer;

    public PortableStoveRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(
            PortableStoveBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        NonNullList<ItemStack> items = blockEntity.getItems();

        // The block state must have HORIZONTAL_FACING. getValue throws otherwise.
        Direction direction = blockEntity.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);

        // The packed position is truncated to int. Adding the slot index gives renderStatic a
        // per-slot seed.
        int seed = (int) blockEntity.getBlockPos().asLong();

        // Render each slot
        for (int j = 0;
             j < items.size(); j++)
        {
            ItemStack stack = items.get(j);
            // Empty slots are skipped, but height still uses the slot index, so gaps leave
            // vertical space.
            if (stack.isEmpty()) continue;

            poseStack.pushPose();

            // Create a deterministic Random instance for this specific item position
            // Used for drift, spin and tilt
            // Seed combines block position with slot index for uniqueness
            long itemSeed = blockEntity.getBlockPos().asLong() + j * 31L;
            Random rand = new Random(itemSeed);

            // 1. POSITIONING

            double offsetX = 0.5;
            double offsetZ = 0.5;
            // Items sit just above the top of the block, each slot a bit higher
            float floatY = 1.01f + 0.02f * j;

            // Drift is within ±0.04 horizontally and ±0.005 vertically. The draw order driftX,
            // driftZ, driftY, spin, tilt, lean fixes each item's look, and reordering these calls
            // changes every stack.
            double driftX = (rand.nextDouble() - 0.5) * 0.08;
            double driftZ = (rand.nextDouble() - 0.5) * 0.08;
            double driftY = (rand.nextDouble() - 0.5) * 0.01;

            poseStack.translate(offsetX + driftX, floatY + driftY, offsetZ + driftZ);

            // 2. ROTATION

            // Apply facing direction
            float yRot = -direction.toYRot();
            // Rotating after the translate turns the item around its own center rather than the
            // block corner.
            poseStack.mulPose(Axis.YP.rotationDegrees(yRot));

            // Lay the item flat
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));

            // Each item has a unique random spin angle around local Z axis
            float randomSpin = rand.nextFloat() * 360.0f;
            poseStack.mulPose(Axis.ZP.rotationDegrees(randomSpin));

            // Fixed random tilt (toward/away from viewer) - ±4 degrees
            float tilt = (rand.nextFloat() - 0.5f) * 8.0f;
            poseStack.mulPose(Axis.XP.rotationDegrees(tilt));

            // Fixed random leaning (side-to-side) - ±4 degrees
            float lean = (rand.nextFloat() - 0.5f) * 8.0f;
            poseStack.mulPose(Axis.YP.rotationDegrees(lean));

            // 3. SCALING
            float globalScale = 0.35f;
            // Scale is applied last, so drift offsets stay in block units.
            poseStack.scale(globalScale, globalScale, globalScale);

            // 4. RENDERING
            itemRenderer.renderStatic(
                    stack,
                    ItemDisplayContext.FIXED,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    bufferSource,
                    blockEntity.getLevel(),
                    seed + j
            );

            poseStack.popPose();
        }
    }

}

package net.telvafen.hoyocraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.telvafen.hoyocraft.block.entity.custom.HilichurlCampfireBlockEntity;

/**
 * Draws the food cooking on a hilichurl campfire: one item lying flat over each of the four sides
 * of the fire, turned with the campfire's facing.
 */
public class HilichurlCampfireRenderer implements BlockEntityRenderer<HilichurlCampfireBlockEntity> {
    /**
     * Height of the items, just above the logs.
     */
    private static final float ITEM_HEIGHT = 0.44921875f;
    /**
     * How far each item sits from the centre of the block.
     */
    private static final float ITEM_OFFSET = 0.3125f;
    private static final float ITEM_SCALE = 0.375f;

    private final ItemRenderer itemRenderer;

    public HilichurlCampfireRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(
            HilichurlCampfireBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        NonNullList<ItemStack> items = blockEntity.getItems();
        // Campfires always carry HORIZONTAL_FACING.
        Direction facing = blockEntity.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        int seed = (int) blockEntity.getBlockPos().asLong();

        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;

            poseStack.pushPose();
            poseStack.translate(0.5, ITEM_HEIGHT, 0.5);
            // Each slot is a quarter turn further round the fire, then moved out to its side.
            poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot() - 90.0f * i));
            poseStack.translate(0.0, 0.0, -ITEM_OFFSET);
            // Lay the item flat
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
            poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);

            itemRenderer.renderStatic(
                    stack,
                    ItemDisplayContext.FIXED,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    bufferSource,
                    blockEntity.getLevel(),
                    seed + i
            );

            poseStack.popPose();
        }
    }
}

// Stand-in for Minecraft's ItemRenderer: "draws" an item stack by recording it (with the pose) into recording buffers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
        if (stack.isEmpty()) return;
        if (bufferSource instanceof MultiBufferSource.BufferSource recorder) {
            recorder.recordItem(stack, displayContext, packedLight, packedOverlay, poseStack.last().pose(), seed);
        }
    }
}

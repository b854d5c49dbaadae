// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type; BufferSource records what was drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's BufferSource, this one has no endBatch and never draws; it keeps each type's
 * vertices for reading back and adds model and item logs. recordItem copies the pose, so later
 * changes to the caller's matrix leave it unchanged.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Recording buffers: vertices per render type (in first-use order), whole-model draws and item draws. */
    class BufferSource implements MultiBufferSource {
        public record ModelDraw(RenderType renderType, ResourceLocation model, int packedLight, int packedOverlay, int colour) {}

        public record ItemDraw(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay, Matrix4f pose, int seed) {}

        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final List<ModelDraw> models = new ArrayList<>();
        private final List<ItemDraw> items = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, t -> new BufferBuilder());
        }

        public List<BufferBuilder.Vertex> vertices(RenderType renderType) {
            BufferBuilder b = buffers.get(renderType);
            return b == null ? List.of() : b.vertices();
        }

        public void recordModel(RenderType renderType, ResourceLocation model, int packedLight, int packedOverlay, int colour) {
            models.add(new ModelDraw(renderType, model, packedLight, packedOverlay, colour));
        }

        public void recordItem(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, Matrix4f pose, int seed) {
            items.add(new ItemDraw(stack, context, packedLight, packedOverlay, new Matrix4f(pose), seed));
        }

        public List<ModelDraw> models() { return models; }

        public List<ItemDraw> items() { return items; }
    }
}

// Stand-in for Blaze3D's BufferBuilder: a VertexConsumer that keeps every vertex so tests can read them back.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every vertex as an object in a list, whatever attributes are set; the real BufferBuilder
 * packs vertices into native memory per its VertexFormat and skips setters for elements the format
 * lacks.
 */
public class BufferBuilder implements VertexConsumer {
    /** One recorded vertex; attributes are filled by the setters that follow addVertex. */
    public static final class Vertex {
        public final float x, y, z;
        public int color = -1;
        public float u, v;
        public int overlay, light;
        public float normalX, normalY, normalZ;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format("Vertex(%.4f, %.4f, %.4f, color=%08X)", x, y, z, color);
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() { return vertices; }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        current().color = argb;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int packedOverlay) {
        current().overlay = packedOverlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        current().light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = current();
        v.normalX = x;
        v.normalY = y;
        v.normalZ = z;
        return this;
    }
}

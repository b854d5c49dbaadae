// Stand-in for Minecraft's RenderType: a named draw setup, with the texture it binds if any.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public String name() { return name; }

    /** The bound texture, or null for untextured types. */
    public ResourceLocation texture() { return texture; }

    /**
     * Each call builds a new instance, unlike Minecraft, which hands back shared instances;
     * equality here compares only name and texture.
     */
    public static RenderType cutout() { return new RenderType("cutout", null); }

    public static RenderType lightning() { return new RenderType("lightning", null); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return new RenderType("entity_translucent_emissive", texture); }

    public static RenderType eyes(ResourceLocation texture) { return new RenderType("eyes", texture); }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() { return Objects.hash(name, texture); }

    @Override
    public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}

// Stand-in for Minecraft's StringRepresentable: values with a serialized name (used by enum block properties).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}

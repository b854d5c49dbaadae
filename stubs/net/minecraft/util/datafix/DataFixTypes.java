// Stand-in for Minecraft's DataFixTypes: data fixing is not rebuilt; the mod only passes null.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}

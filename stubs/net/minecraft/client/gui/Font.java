// Stand-in for Minecraft's Font: the text renderer handed to draw calls (text is recorded, not measured).
package net.minecraft.client.gui;

public class Font {
}

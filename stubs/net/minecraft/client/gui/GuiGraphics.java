// Stand-in for Minecraft's GuiGraphics: records every fill, blit and string drawn (with the colour tint then set) for tests.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public interface Call {}

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Call {}

    /** A textured rectangle; r, g, b, a are the shader colour set by setColor at that moment. */
    public record Blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                       int textureWidth, int textureHeight, float r, float g, float b, float a) implements Call {}

    /** A centred string; x is the centre given by the caller. */
    public record Text(String text, int x, int y, int color) implements Call {}

    private final List<Call> calls = new ArrayList<>();
    private float r = 1, g = 1, b = 1, a = 1;

    public List<Call> calls() { return calls; }

    public <C extends Call> List<C> calls(Class<C> kind) {
        List<C> out = new ArrayList<>();
        for (Call c : calls) if (kind.isInstance(c)) out.add(kind.cast(c));
        return out;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        r = red;
        g = green;
        b = blue;
        a = alpha;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        calls.add(new Fill(x1, y1, x2, y2, color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        calls.add(new Blit(texture, x, y, u, v, width, height, textureWidth, textureHeight, r, g, b, a));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        calls.add(new Text(text.getString(), x, y, color));
    }
}

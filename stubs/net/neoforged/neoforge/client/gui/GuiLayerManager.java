// Stand-in for NeoForge's GuiLayerManager: the ordered HUD layers drawn each frame (vanilla's own HUD is not rebuilt).
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

/**
 * A single static instance replaces the manager that NeoForge keeps in Gui, and render draws the
 * layers in order with no depth offset between them.
 */
public final class GuiLayerManager {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}

    private static final GuiLayerManager INSTANCE = new GuiLayerManager();

    private final List<NamedLayer> layers = new ArrayList<>();

    private GuiLayerManager() {}

    public static GuiLayerManager get() { return INSTANCE; }

    public List<NamedLayer> layers() { return layers; }

    public void addLast(ResourceLocation name, LayeredDraw.Layer layer) {
        for (NamedLayer l : layers) {
            if (l.name().equals(name)) throw new IllegalArgumentException("GUI layer already registered: " + name);
        }
        layers.add(new NamedLayer(name, layer));
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (NamedLayer l : layers) l.layer().render(guiGraphics, deltaTracker);
    }
}

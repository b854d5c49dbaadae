// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event adding HUD layers to the drawn list.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        GuiLayerManager.get().addLast(id, layer);
    }
}

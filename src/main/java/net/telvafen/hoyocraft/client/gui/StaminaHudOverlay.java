/*
 * Draws a thin vertical stamina bar near the bottom of the screen, filled from the bottom in
 * proportion to stamina over max stamina. The bar fades in while stamina is below max and fades
 * out once it is full. A static alpha carries the fade between draws and changes once per draw.
 */
package net.telvafen.hoyocraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.capability.StaminaCapability;

public class StaminaHudOverlay {
    public static final ResourceLocation STAMINA_HUD_ID = ResourceLocation.fromNamespaceAndPath("hoyocraft", "stamina_hud");

    /**
     * Starts hidden and is shared by every draw of the layer, so a partly faded bar continues from
     * where the last draw left it.
     */
    private static float alpha  = 0.0f;

    public static final LayeredDraw.Layer HUD_STAMINA = (graphics, partialTick) -> {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player == null || mc.options.hideGui) return;

        StaminaCapability.IStamina staminaCap = StaminaCapability.getProvider(mc.player);
        if (staminaCap == null) return;

        float stamina = staminaCap.getStamina();
        float maxStamina = staminaCap.getMaxStamina();

        // Fading logic
        if (stamina >= maxStamina) {
            // Full stamina, fade out
            if (alpha > 0.0f) {
                // Fade-out steps 0.05 per draw, half the fade-in step of 0.1, so the bar takes 10
                // draws to appear and 20 to vanish.
                alpha -= 0.05f;
            }
        } else {
            // Lost stamina, fade in
            if (alpha < 1.0f) {
                alpha += 0.1f;
            }
        }

        // Clamp
        alpha = Math.max(0.0f, Math.min(1.0f, alpha));

        // If the bar is invisible, no need to render anything
        if (alpha <= 0.01f) return;

        // GUI parameters
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // Position: Right hand side
        int centerX = screenWidth / 2;

        // Placed 95 pixels right of screen centre and 24 pixels above the bottom.
        int x = centerX + 95;
        int y = screenHeight - 24;

        // Dimension
        int barWidth = 3;
        int barHeight = 20;

        // Color: Background (Dark Yellow) and Foreground (Gold)
        int argbBg = ((int)(alpha * 120) << 24) | 0x423800;
        // Alpha is scaled into the top byte; at full alpha the background gets 120 and the fill
        // 255, so the empty part stays translucent.
        int argbFg = ((int)(alpha * 255) << 24) | 0xFFD700;

        // Draw background
        graphics.fill(x, y, x + barWidth, y + barHeight, argbBg);

        // Draw foreground
        float pct = stamina / maxStamina;
        // For example, 50 of 100 stamina gives 10 pixels, drawn from y+10 down to the bottom of
        // the bar.
        int filledHeight = (int)(barHeight * pct);
        graphics.fill(x, y + barHeight - filledHeight, x + barWidth, y + barHeight, argbFg);
    };
}

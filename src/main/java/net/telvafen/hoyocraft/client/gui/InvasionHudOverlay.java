/*
 * Draws the invasion HUD. While ClientInvasionState reports an invasion, one icon per portal ever
 * spawned is laid out left to right from (10, 10) at a 22-pixel pitch. Indices below the
 * active-portal count are treated as alive, and the rest are drawn as half-transparent inactive
 * icons. Each live portal shows one of four looks, in priority order: the shrinking intro frames,
 * the spawn animation, the enlarged wave-clear pulse, or the plain active icon with a periodic
 * hop. Every animation frame comes from the level's game time minus a start tick read from
 * ClientInvasionState, so this class keeps no animation state.
 */
package net.telvafen.hoyocraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.client.ClientInvasionState;

public class InvasionHudOverlay {

    public static final ResourceLocation INVASION_HUD_ID = ResourceLocation.fromNamespaceAndPath("hoyocraft", "invasion_hud");

    // Textures
    private static final ResourceLocation[] EDGE_FRAMES = {
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_edge6.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_edge5.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_edge4.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_edge3.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_edge2.png")
    };

    // Image's size
    private static final int[] EDGE_DIMENSIONS =  { 40, 36, 32, 28, 24 };

    private static final net.minecraft.resources.ResourceLocation PORTAL_ICON_ACTIVE = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active.png");
    private static final net.minecraft.resources.ResourceLocation PORTAL_ICON_INACTIVE = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_inactive.png");

    /**
     * Six frames each here and in the wave-clear array; the render code clamps the frame index to
     * 5, so the last frame holds once an animation runs past 12 ticks.
     */
    private static final ResourceLocation[] PORTAL_ICON_SPAWNING_FRAMES = {
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_summon1.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_summon2.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_summon3.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_summon4.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_summon5.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_summon6.png")
    };

    private static final ResourceLocation[] PORTAL_ICON_WAVECLEAR_FRAMES = {
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_waveclear1.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_waveclear2.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_waveclear3.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_waveclear4.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_waveclear5.png"),
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/portal_icon_active_waveclear6.png")
    };

    // 2 ticks per intro frame
    private static final int  INTRO_FRAME_DURATION_TICKS = 2;
    /**
     * Five intro frames at 2 ticks each, so the intro reaches its last, 24-pixel frame after 8
     * ticks.
     */
    private static final int INTRO_TOTAL_ANIMATION_FRAMES = EDGE_FRAMES.length;
    // idle cycle
    private static final int IDLE_CYCLE_DURATION_TICKS = 100;
    /**
     * Every 100 ticks a portal hops during the first 10 ticks of its cycle, rising at most 3
     * pixels.
     */
    private static final int IDLE_HOP_DURATION_TICKS = 10;
    private static final int IDLE_HOP_HEIGHT = 3;

    private static final int SPAWN_ANIM_FRAME_DURATION = 2;
    private static final int SPAWN_ANIM_TOTAL_FRAMES = 6;

    private static final int WAVECLEAR_ANIM_FRAME_DURATION = 2;
    private static final int WAVECLEAR_ANIM_TOTAL_FRAMES = 6;

    private static final int FINAL_ICON_SIZE = 20;

    /**
     * Wave-clear frames are drawn 12 pixels larger than the normal icon and recentred on its slot.
     */
    private static final int WAVECLEAR_ICON_SIZE = 32;
    private static final int ICON_SPACING = 2;

    // Main render logic
    public static final LayeredDraw.Layer HUD_INVASION = (graphics, partialTick) -> {
        // Nothing is drawn outside an invasion or without a loaded level, since every animation
        // reads the level's game time.
        if (!ClientInvasionState.isInvasionActive()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        int activePortals = ClientInvasionState.getActivePortals();
        int portalsEverSpawned = ClientInvasionState.getPortalsEverSpawned();

        // portalsEverSpawned sets the row length, so closed portals keep their slot.
        if (portalsEverSpawned <= 0) return;

        int startX = 10;
        int baseY = 10;

        for (int i = 0; i < portalsEverSpawned; i++) {
            // Alive is decided by position alone; with 3 ever spawned and 2 active, icons 0 and 1
            // are live and icon 2 is drawn inactive.
            boolean isPortalAlive = (i < activePortals);

            // If the portal is inactive, draw the icon and move to next portal
            if (!isPortalAlive) {
                float xPos = startX + (i * (FINAL_ICON_SIZE + ICON_SPACING));

                // Draw the inactive icon with some transparent
                graphics.setColor(1.0f, 1.0f, 1.0f, 0.5f);
                graphics.blit(PORTAL_ICON_INACTIVE, (int)xPos, baseY, 0.0f, 0.0f, FINAL_ICON_SIZE, FINAL_ICON_SIZE, FINAL_ICON_SIZE, FINAL_ICON_SIZE);
                // The colour is reset to opaque so the half alpha does not carry into later blits.
                graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                continue;
            }
            // For active portal
            // If the portal is in the intro spawn animation, render it and move to the next portal
            if (ClientInvasionState.isPortalInIntroAnim(i)) {
                long introStartTime = ClientInvasionState.getPortalIntroAnimStartTime(i);
                long elapsedIntroTicks = mc.level.getGameTime() - introStartTime;
                // The frame is elapsed ticks divided by 2, held at the last frame. For example, 7
                // ticks gives frame 3, a 28-pixel outline; for portal 0 the slot centre is (20,
                // 20), so the outline is drawn at (6, 6).
                int introFrameIndex = (int)(elapsedIntroTicks / INTRO_FRAME_DURATION_TICKS);

                introFrameIndex = Math.min(introFrameIndex, INTRO_TOTAL_ANIMATION_FRAMES - 1);

                int currentEdgeSize = EDGE_DIMENSIONS[introFrameIndex];

                float iconCenterX = startX + (i * (FINAL_ICON_SIZE + ICON_SPACING)) + (FINAL_ICON_SIZE / 2.0f);
                float iconCenterY = baseY + (FINAL_ICON_SIZE / 2.0f);

                int x = (int)(iconCenterX - (currentEdgeSize / 2.0f));
                int y = (int)(iconCenterY - (currentEdgeSize / 2.0f));

                graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                graphics.blit(EDGE_FRAMES[introFrameIndex],
                        x, y,
                        0.0f, 0.0f,
                        currentEdgeSize, currentEdgeSize,
                        currentEdgeSize, currentEdgeSize);
                continue;
            }

            // Otherwise, render the idle, spawn, or wave clear animations
            int yOffset = 0;

            // Each portal's cycle is offset by 15 ticks so the icons hop in turn. The sine over
            // the 10-tick hop rises and falls; at tick 5 progress is 0.5 and the icon lifts 3
            // pixels.
            long timeInCycle = (mc.level.getGameTime() + i * 15) % IDLE_CYCLE_DURATION_TICKS;
            if (timeInCycle < IDLE_HOP_DURATION_TICKS) {
                float hopProgress  = (float)timeInCycle / IDLE_HOP_DURATION_TICKS;
                yOffset = (int)(Math.sin(hopProgress * Math.PI) * IDLE_HOP_HEIGHT);
            }

            int iconSize = FINAL_ICON_SIZE;
            float xPos = startX + (i * (FINAL_ICON_SIZE + ICON_SPACING));
            float yPos = baseY - yOffset;

            boolean isSpawning = ClientInvasionState.isPortalInSpawnAnim(i);
            boolean isWaveClearing = ClientInvasionState.isWaveClearPulseActive(i);

            ResourceLocation iconToDraw;

            // The spawn animation wins over a wave-clear pulse when both are active.
            if (isSpawning) {
                long spawnAnimStartTime = ClientInvasionState.getPortalSpawnAnimStartTime(i);
                long elapsedSpawnTicks = mc.level.getGameTime() - spawnAnimStartTime;
                int spawnFrameIndex = (int) (elapsedSpawnTicks / SPAWN_ANIM_FRAME_DURATION);
                iconToDraw = PORTAL_ICON_SPAWNING_FRAMES[Math.min(spawnFrameIndex, 5)];
            } else if (isWaveClearing) {
                iconSize = WAVECLEAR_ICON_SIZE;
                long waveClearStartTime = ClientInvasionState.getLastWaveClearPulseTime(i);
                long elapsedWaveClearTicks = mc.level.getGameTime() - waveClearStartTime;
                int waveClearFrameIndex = (int) (elapsedWaveClearTicks / WAVECLEAR_ANIM_FRAME_DURATION);
                iconToDraw = PORTAL_ICON_WAVECLEAR_FRAMES[Math.min(waveClearFrameIndex, 5)];

                // The 12-pixel enlargement is split evenly, moving the icon 6 pixels left and up
                // so it stays centred on its slot, hop offset included.
                float sizeDiff = WAVECLEAR_ICON_SIZE - FINAL_ICON_SIZE;
                xPos -= sizeDiff / 2.0f;
                yPos -= sizeDiff / 2.0f;
            } else {
                iconToDraw = PORTAL_ICON_ACTIVE;
            }

            graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            graphics.blit(iconToDraw, (int)xPos, (int)yPos, 0.0f, 0.0f, iconSize, iconSize, iconSize, iconSize);
        }
    };
}

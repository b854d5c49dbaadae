/*
 * A client-side timing minigame for raising a recipe's mastery. tick sweeps a pointer back and
 * forth across a track, and a space press or left click calls attemptCook, which checks the
 * pointer against a randomly placed target zone. A hit raises mastery by one and a miss lowers it
 * by one, never below zero; each change is sent to the server as an UpdateRecipeStatePacket
 * carrying the hand's ordinal and the new value. Reaching five closes the screen, and otherwise a
 * new zone is rolled. render reads the same mastery, zone and slider fields to draw five progress
 * slots, the track, the zone and the pointer.
 */
package net.telvafen.hoyocraft.client.gui;

import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.network.packet.UpdateRecipeStatePacket;

import org.lwjgl.glfw.GLFW;

public class CookingMinigameScreen extends Screen {

    // Texture
    private static final ResourceLocation SLIDER_TRACK = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/slider_track.png");
    private static final ResourceLocation SUCCESS_ZONE = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/success_zone.png");
    private static final ResourceLocation POINTER = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/pointer.png");
    private static final ResourceLocation EMPTY_SLOT = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/empty_slot.png");
    private static final ResourceLocation GREEN_SLOT = ResourceLocation.fromNamespaceAndPath("hoyocraft", "textures/gui/green_slot.png");

    /**
     * Used only for zone placement; the slider itself moves the same way every time.
     */
    private final Random random = new Random();
    private final ItemStack recipeStack; // Target recipe item
    private final InteractionHand hand; // Hand stores the recipe
    /**
     * Read once from the stack's RECIPE_MASTERY component, or 0 when the component is absent, and
     * from then on tracked here; the server learns each new value through the packet.
     */
    private int currentMastery; // Mastery level

    // Slider parameters
    private float sliderProgress = 0.0f; // 0.0 to 1.0
    /**
     * Flipped by tick whenever the pointer reaches either end of the track.
     */
    private boolean movingRight = true;  // true if moving right, false if moving left

    // Slider zones
    private float targetZoneStart;
    private float targetZoneEnd;

    // To check for the new target zone
    private float lastZoneStart = -1.0f;

    // UI Dimensions
    private static final int TRACK_WIDTH = 180;
    private static final int TRACK_HEIGHT = 12;
    private static final int POINTER_WIDTH = 12;
    private static final int POINTER_HEIGHT = 16;
    private static final int SLOT_SIZE = 16;
    private static final int SLOT_SPACING = 24;
    private static final int ZONE_HEIGHT = 8;
    private static final int ZONE_OFFSET_Y = 4;

    /**
     * Constructor
     */
    public CookingMinigameScreen(ItemStack stack, InteractionHand hand) {
        // The title key is fixed, whatever item the stack holds.
        super(Component.translatable("item.hoyocraft.chicken_mushroom_skewer_recipe"));
        this.recipeStack = stack;
        this.hand = hand;
        this.currentMastery = stack.getOrDefault(ModDataComponents.RECIPE_MASTERY.get(), 0) ;

        // Randomize the target zone
        randomizeTargetZone();
    }

    /**
     * The start is drawn from 0.1 to 0.75, so with the fixed width of 0.15 the zone ends by 0.9
     * and stays on the track. Later rolls are retried until they land at least 0.25 from the
     * previous start; because the range spans 0.65, a valid value always exists. Example: a
     * previous start of 0.3 leaves only starts from 0.55 to 0.75.
     */
    private void randomizeTargetZone() {
        float zoneWidth = 0.15f; // 15% of the track
        float newStart;

        // Keep rolling until the new positon is different enough from the last one
        do {
            // Make sure the zones always staying on the track
            newStart = 0.1f + random.nextFloat() * 0.65f;
        } while (lastZoneStart != -1.0f && Math.abs(newStart - lastZoneStart) < 0.25f);

        targetZoneStart = newStart;
        targetZoneEnd = targetZoneStart + zoneWidth;

        // New zone chosen
        lastZoneStart = newStart;
    }

    @Override
    public void tick() {
        super.tick();

        // Slider movement speed
        float speed = 0.035f;

        // Each tick moves the pointer 0.035 of the track and clamps it at the end before
        // reversing, so one sweep takes 29 ticks: 28 steps reach 0.98, and the 29th is clamped to
        // 1.0.
        if (movingRight) {
            sliderProgress += speed;
            if (sliderProgress >= 1.0f) {
                sliderProgress = 1.0f;
                movingRight = false;
            }
        } else {
            sliderProgress -= speed;
            if (sliderProgress <= 0.0f) {
                sliderProgress = 0.0f;
                movingRight = true;
            }
        }
    }

    // Hook keyboard presses
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Returning true consumes the key; every other key falls through to the default Screen
        // handling.
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            attemptCook();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // Hook mouse clicks
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any left click counts as a try, wherever the mouse is; other buttons go to the default
        // handling.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            attemptCook();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void attemptCook() {
        // Prevent a null player
        if (this.minecraft == null || this.minecraft.player == null) return;

        // Success
        if (sliderProgress >= targetZoneStart && sliderProgress <= targetZoneEnd) {
            // A hit means the pointer is within the zone, with both bounds inclusive. The new
            // value is sent before the cap check, so the fifth success is reported as well.
            currentMastery++;

            // Play a success sound
            minecraft.level.playLocalSound(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ(),
                    SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 1.0f, 1.2f, false);

            // Update server recipe state
            PacketDistributor.sendToServer(new UpdateRecipeStatePacket(hand.ordinal(), currentMastery));

            // Check if mastery level 5 has been reached
            if (currentMastery >= 5) {
                // At five or more the level-up sound plays and the screen closes instead of
                // rolling a new zone.
                minecraft.level.playLocalSound(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ(),
                        SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.f, false);
                onClose(); // Close GUI
            } else {
                randomizeTargetZone(); // Randomize next zone
            }
        }
        // Fail
        else {
            // Kept so that a packet goes out only when the mastery actually dropped; a miss at 0
            // sends nothing.
            int previousMastery = currentMastery;
            currentMastery = Math.max(0, currentMastery - 1);

            // Play a failure sound
            minecraft.level.playLocalSound(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ(),
                    SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 1.0f, 0.6f, false);

            // Update server recipe state
            if (previousMastery != currentMastery) {
                PacketDistributor.sendToServer(new UpdateRecipeStatePacket(hand.ordinal(), currentMastery));
            }

            // Even if failed, randomize the zone
            randomizeTargetZone();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Calculate screen center
        int centerX = this.width / 2;
        int centerY = this.height  / 2;

        // Five 16-pixel slots with four 24-pixel gaps make 176 pixels. Each slot starts 40 pixels
        // after the previous one, so the last begins at 160 and ends at 176, centred on centerX.
        int slotsTotalWidth = 4 * SLOT_SPACING + 5 * SLOT_SIZE; // 5 slots with 4 gaps
        int slotStartX = centerX - (slotsTotalWidth / 2);
        int slotY = centerY  - 50;

        for (int i = 0; i < 5; i++) {
            // Slots below the mastery count are green; mastery 3 fills slots 0, 1 and 2.
            ResourceLocation slotTexture = (i < currentMastery) ? GREEN_SLOT : EMPTY_SLOT;
            int x = slotStartX + i * (SLOT_SIZE + SLOT_SPACING); // 16px wide + 24px spacing
            graphics.blit(slotTexture, x, slotY, 0.0f, 0.0f, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
        }

        // Draw the minigame components
        // 1. Slider track
        int trackX = centerX - (TRACK_WIDTH / 2);
        int trackY = centerY;

        graphics.blit(SLIDER_TRACK, trackX, trackY, 0.0f, 0.0f, TRACK_WIDTH, TRACK_HEIGHT, TRACK_WIDTH, TRACK_HEIGHT);

        // 2. Random target zone
        int zoneWidth = (int)((targetZoneEnd - targetZoneStart) * TRACK_WIDTH);
        // Zone fractions map onto the 180-pixel track: a zone from 0.4 to 0.55 starts 72 pixels in
        // and is about 27 pixels wide, since truncation can drop a pixel.
        int zoneX = trackX + (int)(targetZoneStart * TRACK_WIDTH);
        int zoneY = trackY + ZONE_OFFSET_Y;

        graphics.blit(SUCCESS_ZONE, zoneX, zoneY, 0.0f, 0.0f, zoneWidth, ZONE_HEIGHT, zoneWidth, ZONE_HEIGHT);

        // 3. Pointer (moving dynamically)
        // 6 is (POINTER_WIDTH / 2)
        int pointerX = trackX + (int)(sliderProgress * TRACK_WIDTH) - 6;
        // The pointer is shifted left by half its width so that its middle marks sliderProgress;
        // at 0.5 it spans trackX+84 to trackX+96. It also sits 2 pixels above the track, so its
        // 16-pixel height overhangs the 12-pixel track.
        int pointerY = trackY - 2; // -2px top

        graphics.blit(POINTER, pointerX, pointerY, 0.0f, 0.0f, POINTER_WIDTH, POINTER_HEIGHT, POINTER_WIDTH, POINTER_HEIGHT);

        // 4. Draw instructional text
        Component instructions = Component.translatable("tooltip.hoyocraft.recipe.instruction").withStyle(ChatFormatting.WHITE);
        graphics.drawCenteredString(this.font, instructions, centerX, centerY  + 30, 0xFFFFFF);

        super.render(graphics, mouseX, mouseY, partialTick); // Render buttons
    }

    /**
     * Left empty so nothing is drawn behind the minigame and the world stays visible; render still
     * calls it first.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {

    }

    @Override
    public boolean isPauseScreen() {
        return false; // Prevent the game from pause, still let it run
    }
}

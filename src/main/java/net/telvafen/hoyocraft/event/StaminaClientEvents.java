package net.telvafen.hoyocraft.event;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.telvafen.hoyocraft.capability.StaminaCapability;
import net.telvafen.hoyocraft.network.packet.ServerboundDashPacket;
import org.lwjgl.glfw.GLFW;

/**
 * Runs on the client only. The server learns of a dash only through the packet sent at the end.
 */
@EventBusSubscriber(modid = "hoyocraft", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class StaminaClientEvents {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // Ignores keys before a player exists and while any screen is open.
        if (mc.player == null || mc.screen != null) return;

        // Check if the Sprint key is pressed
        if (mc.options.keySprint.matches(event.getKey(), event.getScanCode()) && event.getAction() == GLFW.GLFW_PRESS) {

            var stamina = StaminaCapability.getProvider(mc.player);
            // Needs at least 18 stamina, no cooldown left and feet on the ground. The 18 deducted
            // below must match this threshold.
            if (stamina != null && stamina.getStamina() >= 18 && stamina.getDashCooldown() <= 0 && mc.player.onGround()) {

                // Calculate direction based on WASD
                double forward = 0;
                double strafe = 0;

                if (mc.options.keyUp.isDown())       forward += 1.0;
                if (mc.options.keyDown.isDown())     forward -= 1.0;
                if (mc.options.keyLeft.isDown())     strafe += 1.0;
                if (mc.options.keyRight.isDown())    strafe -= 1.0;

                // If NO movement keys are pressed, do nothing (Dash only happens while moving)
                if (forward == 0 && strafe == 0) return;

                // Convert local input to world coordinates
                // (Value 1.0 is Front, -1.0 is Back)
                float yaw = mc.player.getYRot();
                double rad = Math.toRadians(yaw);
                double cos = Math.cos(rad);
                // Yaw 0 faces +Z, so forward alone gives dx 0, dz 1. At yaw 90, sin is 1, so
                // forward gives dx -1, dz 0, which faces -X.
                double sin = Math.sin(rad);

                // Standard Minecraft coordinate rotation math
                double dx = strafe * cos - forward * sin;
                double dz = forward * cos + strafe * sin;

                // Normalizing keeps a diagonal dash as fast as a straight one. Forward plus strafe
                // has length about 1.41 before this and 1 after.
                Vec3 dashDir = new Vec3(dx, 0, dz).normalize();

                // Safety check for a valid vector
                if (dashDir.lengthSqr() > 0.001) {

                    // Client-side prediction
                    // Consume resources instantly so the UI updates immediately
                    stamina.setStamina(stamina.getStamina() - 18);
                    // At 20 ticks per second, the 10 tick cooldown is 0.5 s and the 8 dash ticks
                    // last 0.4 s.
                    stamina.setDashCooldown(10);
                    stamina.setRegenDelay(30); // Short regen delay (1.5s)
                    stamina.setDashTicks(8);

                    // Apply movement instantly on the client
                    Vec3 localDashVelocity = dashDir.scale(0.85);
                    // Replaces the current velocity with 0.85 blocks per tick horizontally plus a
                    // 0.15 upward hop, so any prior fall speed is dropped.
                    mc.player.setDeltaMovement(localDashVelocity.x, 0.15, localDashVelocity.z);
                    mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                            SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 0.5F, 1.25F, false);

                    // Send the vector to the server
                    // We send the vector we calculated so the server matches our direction
                    PacketDistributor.sendToServer(new ServerboundDashPacket(dashDir.x, dashDir.z));
                }
            }
        }
    }
}

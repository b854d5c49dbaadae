/*
 * Handles a dash request that a client sends as a horizontal direction. On the server, the handler
 * checks the direction, the player's stamina, the cooldown and ground contact. It then charges
 * stamina, starts the dash and cooldown timers, launches the player, and pushes the new stamina
 * state back through ModNetworking.sendStaminaSync.
 */
package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundDashPacket(double dx, double dz) implements CustomPacketPayload {
    public static final Type<ServerboundDashPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "dash_packet"));

    public static final StreamCodec<FriendlyByteBuf, ServerboundDashPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, ServerboundDashPacket::dx,
            ByteBufCodecs.DOUBLE, ServerboundDashPacket::dz,
            ServerboundDashPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(final ServerboundDashPacket data, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // Acts only when the sender is a server player, that is, when the payload was
                // received on the server.
                if (context.player() instanceof ServerPlayer player) {
                    net.telvafen.hoyocraft.capability.StaminaCapability.IStamina cap = net.telvafen.hoyocraft.capability.StaminaCapability
                            .getProvider(player);
                    double lengthSqr = data.dx() * data.dx() + data.dz() * data.dz();
                    // The threshold is on the squared length, so direction vectors shorter than
                    // about 0.032 are dropped before they can be normalized into a heading.
                    if (lengthSqr < 0.001)
                        return;
                    
                    // Example: stamina 50 with cooldown 0 while on the ground passes and leaves 32
                    // stamina. Stamina 17.9, any remaining cooldown, or being airborne rejects the
                    // dash without sending a sync.
                    if (cap != null && cap.getStamina() >= 18.0f && cap.getDashCooldown() <= 0 && player.onGround()) {
                        // Consume Stamina
                        cap.setStamina(cap.getStamina() - 18.0f);
                        // The dash runs for 8 ticks, the next dash waits 10 ticks, and
                        // regeneration is held off for 30 ticks.
                        cap.setDashTicks(8);
                        cap.setDashCooldown(10);
                        cap.setRegenDelay(30);
                        
                        // Apply instant velocity in the dash direction
                        net.minecraft.world.phys.Vec3 dashVec = new net.minecraft.world.phys.Vec3(data.dx(), 0, data.dz()).normalize().scale(0.85);
                        player.setDeltaMovement(dashVec.x, 0.15, dashVec.z); // Slight jump

                        // Force velocity sync to client
                        player.hurtMarked = true;
                        
                        // Sound effect (wind/breeze)
                        player.level().playSound(player, player.getX(), player.getY(), player.getZ(),
                                net.minecraft.sounds.SoundEvents.BREEZE_SHOOT,
                                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.25f);

                        // Sync stamina to client immediately
                        net.telvafen.hoyocraft.network.ModNetworking.sendStaminaSync(
                                player, cap.getStamina(), cap.getDashTicks(), cap.getDashCooldown());
                    }
                }
            });
        }
    }
}

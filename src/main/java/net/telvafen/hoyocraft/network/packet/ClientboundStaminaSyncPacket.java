/*
 * Carries a player's stamina, dash duration and dash cooldown from the server to that player's
 * client, where the handler copies them onto the local player's stamina capability. The codec
 * writes the three fields in record order: stamina as a float and the two tick counters as
 * variable-length ints.
 */
package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundStaminaSyncPacket(float stamina, int dashTicks, int dashCooldown) implements CustomPacketPayload {
    public static final Type<ClientboundStaminaSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "stamina_sync"));

    public static final StreamCodec<FriendlyByteBuf, ClientboundStaminaSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, ClientboundStaminaSyncPacket::stamina,
            ByteBufCodecs.VAR_INT, ClientboundStaminaSyncPacket::dashTicks,
            ByteBufCodecs.VAR_INT, ClientboundStaminaSyncPacket::dashCooldown,
            ClientboundStaminaSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(final ClientboundStaminaSyncPacket data, final IPayloadContext context) {
            // enqueueWork moves the update onto the main client thread, because payload handlers
            // can be called off it.
            context.enqueueWork(() -> {
                net.telvafen.hoyocraft.capability.StaminaCapability.IStamina cap = net.telvafen.hoyocraft.capability.StaminaCapability.getProvider(context.player());
                // If the local player has no stamina capability, the received values are dropped.
                if (cap != null) {
                    cap.setStamina(data.stamina());
                    cap.setDashTicks(data.dashTicks());
                    cap.setDashCooldown(data.dashCooldown());
                }
            });
        }
    }
}

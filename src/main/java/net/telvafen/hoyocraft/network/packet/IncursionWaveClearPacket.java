/*
 * A one-field clientbound payload naming the portal whose wave was cleared. On receipt, the client
 * invasion state starts that portal's wave-clear pulse on the main thread. The index is written as
 * a variable-length int.
 */
package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from server to ALL clients for an incursion portal's wave clear.
 * Triggers the wave-clear pulse on the client.
 */
public record IncursionWaveClearPacket(int portalIndex) implements CustomPacketPayload {
    public static final Type<IncursionWaveClearPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "incursion_wave_clear"));

    public static final StreamCodec<FriendlyByteBuf, IncursionWaveClearPacket> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, IncursionWaveClearPacket::portalIndex,
            IncursionWaveClearPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(final IncursionWaveClearPacket data, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // There is no range check here; the index goes straight to the client state.
                net.telvafen.hoyocraft.client.ClientInvasionState.triggerWaveClearPulse(data.portalIndex());
            });
        }
    }
}

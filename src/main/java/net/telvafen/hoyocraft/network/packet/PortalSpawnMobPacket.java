/*
 * Clientbound payload carrying only a portal index. When it arrives, the client's invasion state
 * is told to start that portal's spawn animation.
 */
package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from server to ALL clients when a portal spawns a mob.
 * Triggers the portal spawn animation on the client.
 */
public record PortalSpawnMobPacket(int portalIndex) implements CustomPacketPayload {
    public static final Type<PortalSpawnMobPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("hoyocraft", "portal_spawn_mob"));

    /**
     * A single variable-length int; on decode, the record constructor rebuilds the packet from it.
     */
    public static final StreamCodec<FriendlyByteBuf, PortalSpawnMobPacket> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, PortalSpawnMobPacket::portalIndex,
            PortalSpawnMobPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(final PortalSpawnMobPacket data, final IPayloadContext context) {
            // Queued onto the main client thread before it touches client state.
            context.enqueueWork(() -> {
                net.telvafen.hoyocraft.client.ClientInvasionState.triggerPortalSpawnAnim(data.portalIndex());
            });
        }
    }
}

/*
 * Copies the server's invasion summary to clients: whether an invasion is running, how many
 * portals are active, the total, and how many have ever spawned. The handler overwrites each
 * client-side value with the received one, so each packet acts as a full snapshot rather than a
 * change.
 */
package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record InvasionStateSyncPacket(boolean invasionActive, int activePortals, int totalPortals, int portalsEverSpawned) implements CustomPacketPayload {
    public static final Type<InvasionStateSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("hoyocraft", "invasion_state_sync"));
    
    /**
     * The three counts use fixed four-byte INT encoding, unlike the variable-length ints in the
     * other packets.
     */
    public static final StreamCodec<FriendlyByteBuf, InvasionStateSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, InvasionStateSyncPacket::invasionActive,
            ByteBufCodecs.INT, InvasionStateSyncPacket::activePortals,
            ByteBufCodecs.INT, InvasionStateSyncPacket::totalPortals,
            ByteBufCodecs.INT, InvasionStateSyncPacket::portalsEverSpawned,
            InvasionStateSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(final InvasionStateSyncPacket data, final IPayloadContext context) {
            // All four setters run together inside one queued task on the main client thread.
            context.enqueueWork(() -> {
                net.telvafen.hoyocraft.client.ClientInvasionState.setInvasionActive(data.invasionActive());
                net.telvafen.hoyocraft.client.ClientInvasionState.setActivePortals(data.activePortals());
                net.telvafen.hoyocraft.client.ClientInvasionState.setTotalPortals(data.totalPortals());
                net.telvafen.hoyocraft.client.ClientInvasionState.setPortalsEverSpawned(data.portalsEverSpawned());
            });
        }
    }
}

// Stand-in for NeoForge's PacketDistributor: sends a payload through its StreamCodec to the handler on the other side.
package net.neoforged.neoforge.network;

import host.GameHost;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import java.util.ArrayList;
import java.util.List;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client to the server: handled with the ServerPlayer of the client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        if (local == null) throw new IllegalStateException("No client player to send " + payload.type().id() + " from");
        ServerPlayer sender = GameHost.server().getPlayerList().getPlayer(local.getUUID());
        if (sender == null) throw new IllegalStateException("The client's player is not on the server");
        // The handler runs at once on this thread, unlike NeoForge, which sends the payload over
        // the connection and handles it on the receiving side later.
        deliver(payload, PayloadRegistrar.Direction.TO_SERVER, sender);
        for (CustomPacketPayload p : payloads) deliver(p, PayloadRegistrar.Direction.TO_SERVER, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(List.of(player), payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(GameHost.server().getPlayerList().getPlayers(), payload, payloads);
    }

    /** Every player in the entity's level except the entity itself (everything is loaded, so all of them track it). */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> targets = new ArrayList<>();
        for (ServerPlayer p : GameHost.server().getPlayerList().getPlayers()) {
            if (p != entity && p.level() == entity.level()) targets.add(p);
        }
        toClients(targets, payload, payloads);
    }

    /** The one client receives the payloads if its player's server counterpart is among the targets. */
    private static void toClients(List<ServerPlayer> targets, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        checkRegistered(payload, PayloadRegistrar.Direction.TO_CLIENT);
        for (CustomPacketPayload p : payloads) checkRegistered(p, PayloadRegistrar.Direction.TO_CLIENT);
        Player local = Minecraft.getInstance().player;
        // Without a client player nothing is delivered; NeoForge sends to each target's own
        // connection rather than to one local client.
        if (local == null) return;
        for (ServerPlayer target : targets) {
            if (target.getUUID().equals(local.getUUID())) {
                deliver(payload, PayloadRegistrar.Direction.TO_CLIENT, local);
                for (CustomPacketPayload p : payloads) deliver(p, PayloadRegistrar.Direction.TO_CLIENT, local);
                return;
            }
        }
    }

    private static PayloadRegistrar.Registration<?> checkRegistered(CustomPacketPayload payload, PayloadRegistrar.Direction direction) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (reg.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is registered for " + reg.direction() + ", sent " + direction);
        }
        return reg;
    }

    /** Encodes the payload into a buffer, decodes a fresh copy, and runs the receiving handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, PayloadRegistrar.Direction direction, Player receiver) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) checkRegistered(payload, direction);
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = reg.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buf, (T) payload);
            T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            IPayloadContext context = () -> receiver;
            reg.handler().handle(decoded, context);
        } finally {
            buf.release();
        }
    }
}

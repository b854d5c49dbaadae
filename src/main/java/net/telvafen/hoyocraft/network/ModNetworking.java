/*
 * Declares every custom payload the mod exchanges and offers server-side helpers that build and
 * send the clientbound ones. register is meant for the payload registration event. Each call there
 * binds a payload type, its stream codec and the handler that runs on receipt, using playToClient
 * for server-to-client payloads and playToServer for the recipe-state and dash payloads sent by
 * clients. The send helpers differ mainly in their audience: one player, the players tracking an
 * entity, or every connected player.
 */
package net.telvafen.hoyocraft.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.telvafen.hoyocraft.network.packet.ClientboundStaminaSyncPacket;
import net.telvafen.hoyocraft.network.packet.ServerboundDashPacket;
import net.telvafen.hoyocraft.network.packet.ShieldSyncPacket;
import net.telvafen.hoyocraft.network.packet.UpdateRecipeStatePacket;

public class ModNetworking {

    public static void register(final RegisterPayloadHandlersEvent event) {
        // Every payload registered below carries this version string, and both sides must agree on
        // it when the connection negotiates its channels.
        final PayloadRegistrar registrar = event.registrar("hoyocraft_v1");

        // The handler named here runs on the receiving side once the codec has decoded the
        // payload.
        registrar.playToClient(
                net.telvafen.hoyocraft.network.packet.EntityStateSyncPacket.TYPE,
                net.telvafen.hoyocraft.network.packet.EntityStateSyncPacket.STREAM_CODEC,
                net.telvafen.hoyocraft.network.packet.EntityStateSyncPacket.Handler::handle
        );

        registrar.playToClient(
                net.telvafen.hoyocraft.network.packet.InvasionStateSyncPacket.TYPE,
                net.telvafen.hoyocraft.network.packet.InvasionStateSyncPacket.STREAM_CODEC,
                net.telvafen.hoyocraft.network.packet.InvasionStateSyncPacket.Handler::handle
        );

        registrar.playToClient(
                net.telvafen.hoyocraft.network.packet.PortalSpawnMobPacket.TYPE,
                net.telvafen.hoyocraft.network.packet.PortalSpawnMobPacket.STREAM_CODEC,
                net.telvafen.hoyocraft.network.packet.PortalSpawnMobPacket.Handler::handle
        );

        registrar.playToClient(
                net.telvafen.hoyocraft.network.packet.IncursionWaveClearPacket.TYPE,
                net.telvafen.hoyocraft.network.packet.IncursionWaveClearPacket.STREAM_CODEC,
                net.telvafen.hoyocraft.network.packet.IncursionWaveClearPacket.Handler::handle
        );

        // Serverbound payloads: their handlers run on the server, with the sending player
        // available from the context.
        registrar.playToServer(
                UpdateRecipeStatePacket.TYPE,
                UpdateRecipeStatePacket.STREAM_CODEC,
                UpdateRecipeStatePacket.Handler::handle
        );

        registrar.playToServer(
                ServerboundDashPacket.TYPE,
                ServerboundDashPacket.STREAM_CODEC,
                ServerboundDashPacket.Handler::handle
        );

        // Server to client stamina sync
        registrar.playToClient(
                ClientboundStaminaSyncPacket.TYPE,
                ClientboundStaminaSyncPacket.STREAM_CODEC,
                ClientboundStaminaSyncPacket.Handler::handle
        );

        // Server to client shield sync
        registrar.playToClient(
                ShieldSyncPacket.TYPE,
                ShieldSyncPacket.STREAM_CODEC,
                ShieldSyncPacket.Handler::handle
        );
    }

    /**
     * Send stamina and dash state to a single player
     */
    public static void sendStaminaSync(ServerPlayer player, float stamina, int dashTicks, int dashCooldown) {
        // Only the given player receives the packet, because stamina and dash state are per
        // player.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player,
                new ClientboundStaminaSyncPacket(stamina, dashTicks, dashCooldown)
        );
    }

    /**
     * Send portal spawn mob animation trigger to all clients
     */
    public static void sendPortalSpawnMobEvent(int portalIndex) {
        // Broadcast to every connected player regardless of position; the index tells each client
        // which portal to animate.
        net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(
                new net.telvafen.hoyocraft.network.packet.PortalSpawnMobPacket(portalIndex)
        );
    }

    public static void sendEntityStateSync(Entity entity, int tauntState, boolean sprinting, boolean attackingGeckoLib, boolean leftCircling, boolean isJumpingAttack) {
        // Writes one line to standard output for every sync sent, listing the entity id, its type
        // and all five state values.
        System.out.println("ModNetworking: Sending state sync for entity " + entity.getId() + " (" + entity.getType().toString() + "). Taunt=" + tauntState + ", Sprint=" + sprinting + ", AttackingGL=" + attackingGeckoLib + ", LeftCircle=" + leftCircling + ", IsJumping=" + isJumpingAttack);
        // Only players currently tracking the entity receive the update; they look the entity up
        // by id on receipt.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(
                entity,
                new net.telvafen.hoyocraft.network.packet.EntityStateSyncPacket(entity.getId(), tauntState, sprinting, attackingGeckoLib, leftCircling, isJumpingAttack)
        );
    }

    /**
     * Sends an entity's shield to the players tracking it, so their copy of the entity draws the
     * same shield bar.
     */
    public static void sendShieldSync(Entity entity, ShieldSyncPacket packet) {
        // The caller builds the packet, and this method only chooses the tracking players as
        // recipients.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(entity, packet);
    }

    /**
     * Sent to all players, and each value becomes the client's copy of the matching invasion
     * counter.
     */
    public static void sendInvasionStateSync(boolean invasionActive, int activePortals, int totalPortals, int portalsEverSpawned) {
        net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(
                new net.telvafen.hoyocraft.network.packet.InvasionStateSyncPacket(invasionActive, activePortals, totalPortals, portalsEverSpawned)
        );
    }

    /**
     * Sends a wave-clear pulse for the given portal to ALL clients.
     */
    public static void sendIncursionWaveClearEvent(int portalIndex) {
        // Uses the same all-player audience as the portal spawn event and is keyed by portal
        // index.
        net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(
                new net.telvafen.hoyocraft.network.packet.IncursionWaveClearPacket(portalIndex)
        );
    }
}

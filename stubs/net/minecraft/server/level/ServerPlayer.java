// Stand-in for Minecraft's ServerPlayer: the server-side player, with a connection that records the packets sent to it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        moveTo(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F);
    }

    /** Host helper: a new player with a fresh UUID and the given name. */
    public static ServerPlayer create(MinecraftServer server, ServerLevel level, String name) {
        return new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return net.minecraft.commands.CommandSourceStack.forPlayer(this);
    }
}

// Stand-in for Minecraft's AbstractClientPlayer: a player object living on the client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, ServerPlayer twin) {
        super(level, twin.getGameProfile());
    }
}

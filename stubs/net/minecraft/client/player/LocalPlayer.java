// Stand-in for Minecraft's LocalPlayer: the client's own player (same UUID and name as its ServerPlayer), moved by client physics.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, ServerPlayer twin) {
        super(level, twin);
    }

    @Override
    public boolean isLocalPlayer() { return true; }
}

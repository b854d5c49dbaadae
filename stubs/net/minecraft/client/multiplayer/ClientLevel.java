// Stand-in for Minecraft's ClientLevel: the client side (isClientSide true) of the server level, sharing its blocks, entities and time.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true, serverLevel);
    }
}

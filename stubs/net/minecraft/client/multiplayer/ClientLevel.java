// Stand-in for Minecraft's ClientLevel: the client side (isClientSide true) of the server level, sharing its blocks and time, with its own copies of the entities and block entities.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true, serverLevel);
    }

    public Iterable<Entity> entitiesForRendering() { return entityList(); }

    /** Ticks every entity but the local player (the client ticks its own player first). */
    public void tickEntities() {
        for (Entity e : entityList()) {
            if (!(e instanceof LocalPlayer)) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) entity.setRemoved(reason);
        entities.removeIf(Entity::isRemoved);
    }
}

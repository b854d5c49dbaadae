// Stand-in for Minecraft's LightningBolt: a short-lived strike that calls thunderHit on the entities around it.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    @Nullable public ServerPlayer getCause() { return cause; }

    @Override
    public void tick() {
        super.tick();
        life--;
        if (life < 0) {
            // This stub simply discards the bolt; the real one may flash again first, and also
            // sets fire and plays thunder.
            discard();
            return;
        }
        if (!visualOnly && level() instanceof ServerLevel serverLevel) {
            AABB area = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0);
            for (Entity e : serverLevel.getEntities(this, area, Entity::isAlive)) {
                if (!(e instanceof LightningBolt) && hitEntities.add(e)) e.thunderHit(serverLevel, this);
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}

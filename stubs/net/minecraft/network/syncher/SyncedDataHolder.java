// Stand-in for Minecraft's SyncedDataHolder: an object owning SynchedEntityData, told when a slot changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}

/*
 * Holds the invasion system's persistent state as one SavedData record kept in the overworld's
 * data storage, so every dimension reads and writes the same object. get either loads the record
 * through load or builds a fresh one, save writes each field back to NBT, and resetActiveInvasion
 * clears only the per-incursion fields. All fields are public and mutable, and SavedData only
 * writes a record marked dirty, so callers that change fields directly must call setDirty
 * themselves.
 */
package net.telvafen.hoyocraft.invasion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class InvasionSavedData extends SavedData {
    /**
     * Storage key under which the record is saved and looked up in the overworld's data storage.
     */
    private static final String DATA_NAME = "hoyocraft_incursion_state";

    // Global flags
    public long lastInvasionTime = 0;
    public boolean invasionsStopped = false;

    // Active incursion state
    public boolean invasionActive = false;
    /**
     * Empty when no pattern is set; it is stored as a string key that save writes only when a
     * value is present.
     */
    public Optional<ResourceLocation> activeIncursionPatternId = Optional.empty();
    public int totalPortals = 0;       // The absolute target number for this incursion
    public int activePortals = 0;      // How many of those totalPortals are currently alive
    public List<UUID> activePortalUUIDs = new ArrayList<>(); // UUIDs of the currently live portals
    public int portalsToSpawn = 0;
    public int nextPortalSpawnCooldown = 0;
    public int portalsEverSpawned = 0;

    /**
     * Fresh instances come from the no-arg constructor and saved ones from load; the null data-fix
     * type means saved tags are read as they are, with no upgrade step.
     */
    public static final Factory<InvasionSavedData> FACTORY = new Factory<>(InvasionSavedData::new, InvasionSavedData::load, null);

    /**
     * Missing number or boolean keys read back as 0 or false, so a partial tag still loads with
     * those defaults. A malformed pattern id or UUID string throws instead.
     */
    public static InvasionSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        InvasionSavedData data = new InvasionSavedData();
        data.lastInvasionTime = tag.getLong("lastInvasionTime");
        data.invasionsStopped = tag.getBoolean("invasionsStopped");
        data.invasionActive = tag.getBoolean("invasionActive");

        if (tag.contains("activeIncursionPatternId")) {
            data.activeIncursionPatternId = Optional.of(ResourceLocation.parse(tag.getString("activeIncursionPatternId")));
        }

        data.totalPortals = tag.getInt("totalPortals");
        data.activePortals = tag.getInt("activePortals");

        // Load the list of active portal UUIDs
        if (tag.contains("activePortalUUIDs", Tag.TAG_LIST)) {
            // Entries are read back as strings, the same form save writes them in.
            ListTag listTag = tag.getList("activePortalUUIDs", Tag.TAG_STRING);
            for (int i = 0; i < listTag.size(); ++i) {
                data.activePortalUUIDs.add(UUID.fromString(listTag.getString(i)));
            }
        }

        data.portalsToSpawn = tag.getInt("portalsToSpawn");
        data.nextPortalSpawnCooldown = tag.getInt("nextPortalSpawnCooldown");
        data.portalsEverSpawned = tag.getInt("portalsEverSpawned");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("lastInvasionTime", this.lastInvasionTime);
        tag.putBoolean("invasionsStopped", this.invasionsStopped);
        tag.putBoolean("invasionActive", this.invasionActive);

        // When the id is empty no key is written, and load then leaves the field as
        // Optional.empty.
        this.activeIncursionPatternId.ifPresent(id -> tag.putString("activeIncursionPatternId", id.toString()));

        tag.putInt("totalPortals", this.totalPortals);
        tag.putInt("activePortals", this.activePortals);

        // Save the list of active portal UUIDs
        ListTag listTag = new ListTag();
        for (UUID uuid : this.activePortalUUIDs) {
            listTag.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("activePortalUUIDs", listTag);

        tag.putInt("portalsToSpawn", this.portalsToSpawn);
        tag.putInt("nextPortalSpawnCooldown", this.nextPortalSpawnCooldown);
        tag.putInt("portalsEverSpawned", this.portalsEverSpawned);
        return tag;
    }

    /**
     * Clears only the current incursion. setDirty makes sure the cleared values replace the saved ones
     * on the next save.
     */
    public void resetActiveInvasion() {
        // We explicitly keep lastInvasionTime and invasionsStopped, as those are global flags.
        this.invasionActive = false;
        this.activeIncursionPatternId = Optional.empty();
        this.totalPortals = 0;
        this.activePortals = 0;
        this.activePortalUUIDs.clear();
        this.portalsToSpawn = 0;
        this.nextPortalSpawnCooldown = 0;
        this.portalsEverSpawned = 0;
        this.setDirty();
    }

    /**
     * The overworld's storage is used whichever level is passed, so one shared record exists per
     * server. computeIfAbsent returns the cached instance, loads it from disk, or creates it on
     * first use.
     */
    public static InvasionSavedData get(ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        return storage.computeIfAbsent(FACTORY, DATA_NAME);
    }
}

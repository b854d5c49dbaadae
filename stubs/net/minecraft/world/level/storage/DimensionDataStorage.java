// Stand-in for Minecraft's DimensionDataStorage: one SavedData per name, kept in memory (saving to disk is not rebuilt).
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import javax.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** What save() wrote, per name: read back by get/computeIfAbsent when the name is not cached. */
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T existing = get(factory, name);
        if (existing != null) return existing;
        T created = factory.constructor().get();
        cache.put(name, created);
        return created;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && saved.containsKey(name)) {
            data = factory.deserializer().apply(saved.get(name).copy(), HolderLookup.Provider.BUILT_IN);
            if (data != null) cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every cached data to its in-memory tag (as the game does on save). */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            saved.put(e.getKey(), e.getValue().save(new CompoundTag(), HolderLookup.Provider.BUILT_IN));
            e.getValue().setDirty(false);
        }
    }
}

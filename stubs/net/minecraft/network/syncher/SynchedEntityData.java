// Stand-in for Minecraft's SynchedEntityData: the typed value slots an entity defines and reads/writes, and their sync to the client.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> items) {
        this.entity = entity;
        this.items = items;
    }

    /** Ids continue from the nearest superclass that defined slots, so subclass slots never clash. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(clazz)) {
            id = LAST_ID.get(clazz) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) { parent = LAST_ID.get(c); break; }
            }
            id = parent + 1;
        }
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Data slot " + key.id() + " not defined for " + entity.getClass().getName());
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !java.util.Objects.equals(item.value, value)) {
            item.value = key.serializer().copy(value);
            item.dirty = true;
            dirty = true;
            entity.onSyncedDataUpdated(key);
        }
    }

    /** The values changed since the last call (what the server sends each tick), clearing their marks. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> out = new ArrayList<>();
        if (!dirty) return out;
        dirty = false;
        for (DataItem<?> item : items.values()) {
            if (item.dirty) out.add(item.pack());
            item.dirty = false;
        }
        return out;
    }

    /** Every value, as sent with an entity the client starts to track. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) out.add(item.pack());
        return out;
    }

    /** On the client: takes the values the server sent, telling the entity of each. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) assign(value);
    }

    @SuppressWarnings("unchecked")
    private <T> void assign(DataValue<T> value) {
        DataItem<T> item = (DataItem<T>) items.get(value.id());
        item.value = value.value();
        entity.onSyncedDataUpdated(item.accessor);
    }

    /** One slot's value as it travels to the client. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        final T initialValue;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
            this.initialValue = value;
        }

        public T getValue() { return value; }

        DataValue<T> pack() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (items.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            items.put(key.id(), new DataItem<>(key, value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, items); }
    }
}

// Stand-in for Minecraft 1.21.1 (net.minecraft.network.syncher.SynchedEntityData): an entity's synced
// values: defined once per class (ids counted through the class hierarchy), set on the server (marking them
// dirty), packed into a packet's values and assigned on the other side.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    /** A new id for a value of the class: one past the ids its superclasses and earlier calls took. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            int parent = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    parent = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
            id = parent;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(owner, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " on " + entity);
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }
    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !java.util.Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
            item.dirty = true;
            dirty = true;
        }
    }

    /** The changed values (clearing the marks), or null when nothing changed. */
    public List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null && item.dirty) {
                item.dirty = false;
                values.add(item.value());
            }
        }
        dirty = false;
        return values;
    }
    /** Every value that differs from its default. */
    public List<DataValue<?>> getNonDefaultValues() {
        // Gives an empty list when every value is at its default; Minecraft returns null then.
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : items) if (item != null && !java.util.Objects.equals(item.value, item.initialValue)) values.add(item.value());
        return values;
    }
    /** Takes values received from the other side. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) assign(v);
        entity.onSyncedDataUpdated(values);
    }
    private <T> void assign(DataValue<T> v) {
        // No check that the value's serializer matches the one defined for the id; Minecraft
        // throws IllegalStateException on a mismatch.
        DataItem<?> item = items[v.id()];
        @SuppressWarnings("unchecked") DataItem<T> typed = (DataItem<T>) item;
        typed.value = v.value();
        entity.onSyncedDataUpdated(typed.accessor);
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }
        DataValue<T> value() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    /** One value on the wire: id, serializer id and the value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }
        public SynchedEntityData build() {
            // Ids below the highest that were never defined stay null slots here; Minecraft's
            // build throws for any undefined id of the class.
            int size = items.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            DataItem<?>[] array = new DataItem<?>[size];
            items.forEach((id, item) -> array[id] = item);
            return new SynchedEntityData(entity, array);
        }
    }
}

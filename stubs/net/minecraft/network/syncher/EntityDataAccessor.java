// Stand-in for Minecraft 1.21.1 (net.minecraft.network.syncher.EntityDataAccessor): the id and serializer of
// one synced value of an entity class.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }
    @Override public int hashCode() { return id; }
}

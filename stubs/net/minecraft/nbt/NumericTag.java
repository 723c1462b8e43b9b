// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NumericTag): a number tag, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();
    /**
     * Truncates toward zero; Minecraft's float and double tags floor instead.
     */
    public int getAsInt() { return getAsNumber().intValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    @Override public Tag copy() { return this; }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    @Override public String toString() { return getAsNumber().toString(); }
}

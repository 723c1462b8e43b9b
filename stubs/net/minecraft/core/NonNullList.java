// Stand-in for Minecraft 1.21.1 (net.minecraft.core.NonNullList): a list that refuses null elements.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    /** A fixed-size list filled with the default value. */
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        Object[] values = new Object[size];
        Arrays.fill(values, defaultValue);
        @SuppressWarnings("unchecked") List<E> fixed = (List<E>) Arrays.asList(values);
        return new NonNullList<>(fixed, defaultValue);
    }
    public static <E> NonNullList<E> copyOf(Collection<? extends E> values) {
        List<E> copy = new ArrayList<>(values.size());
        for (E e : values) copy.add(Objects.requireNonNull(e));
        return new NonNullList<>(copy, null);
    }

    @Override public E get(int index) { return list.get(index); }
    @Override public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }
    @Override public void add(int index, E value) { list.add(index, Objects.requireNonNull(value)); }
    @Override public E remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }
    @Override public void clear() {
        if (defaultValue == null) super.clear();
        else for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}

// Stand-in for Minecraft 1.21.1 (net.minecraft.client.OptionInstance): one setting's current value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    /**
     * There is no setter, so the value stays at its initial one, unlike the game's, which can be
     * set.
     */
    public T get() { return value; }
    @Override public String toString() { return key + "=" + value; }
}

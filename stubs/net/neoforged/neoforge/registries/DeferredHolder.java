// Stand-in for NeoForge (net.neoforged.neoforge.registries.DeferredHolder): a registry entry that is bound
// once its registry has been filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public ResourceLocation getId() { return key.location(); }
    public boolean isBound() { return value != null; }

    /**
     * Only DeferredRegister.fill binds the value here, while NeoForge's holder looks it up in its
     * registry by key.
     */
    void bind(T value) { this.value = value; }

    @Override public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }
    @Override public R value() { return get(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}

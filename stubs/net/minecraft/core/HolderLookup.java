// Stand-in for Minecraft 1.21.1 (net.minecraft.core.HolderLookup): looks up registered values by key.
package net.minecraft.core;

/**
 * Provider has no lookup methods in this stub.
 */
public interface HolderLookup<T> {
    /** Every registry's lookup (what recipes assemble against). */
    interface Provider {
    }
}

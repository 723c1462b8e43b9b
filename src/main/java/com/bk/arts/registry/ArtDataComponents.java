/*
 * Registers the mod's two item data components on one deferred register under the bks_weapon_arts
 * namespace: a string art stamp and an integer blade size. Both are saved with the stack through a
 * codec and synced over the network. Their holders only resolve after register has attached the
 * register to the mod bus.
 */
package com.bk.arts.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The item data components of the mod. */
public final class ArtDataComponents {
    /**
     * Both components below are added to this register while the class initialises, so all of them
     * are in place before register hands it to the bus.
     */
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "bks_weapon_arts");

    /**
     * The art id stamped on a weapon or a scroll (see ArtStamp): saved with the stack and synced, as
     * tooltips, keybinds and the client trails read it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ART_STAMP =
            COMPONENTS.register("art_stamp", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    /** Growth stage 0..4 of a conjured spectral greatsword, read by its blade_size item property. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BLADE_SIZE =
            COMPONENTS.register("blade_size", () -> DataComponentType.<Integer>builder()
                    .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    private ArtDataComponents() {}

    public static void register(IEventBus modBus) { COMPONENTS.register(modBus); }
}

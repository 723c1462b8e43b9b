/*
 * Maps a school name, including its aliases, to a charge sound bank and returns that bank's sound.
 * The static block queues nine bank sounds on a deferred register, and register must be given the
 * mod event bus before get can resolve them. Poison uses a vanilla bubble sound instead of a bank.
 */
package com.bk.arts.vfx;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Reviewed charge sound banks per school; poison falls back to a vanilla sound.
 */
public final class ReviewedChargeSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    private static final Map<String, Supplier<SoundEvent>> BANKS = new HashMap<>();

    static {
        // Each bank name is both the map key and the suffix of the registered id, so dark becomes
        // reviewed.charge.dark.
        for (String bank : new String[] {
            "fire", "frost", "lightning", "holy", "air", "glintstone",
            "gravity", "dark", "blood"}) {
            String name = "reviewed.charge." + bank;
            BANKS.put(bank, SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name))));
        }
    }

    public static SoundEvent get(String school) {
        String bankKey = school(school);
        // This check runs after aliasing, so rot and poisonous also reach the vanilla bubble
        // sound.
        if (bankKey.equals("poison")) {
            return SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE;
        }
        // A null school becomes an empty key, and any unknown name passes through unchanged, so
        // both find no bank and yield null.
        Supplier<SoundEvent> supplier = BANKS.get(bankKey);
        return supplier == null ? null : supplier.get();
    }

    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    private ReviewedChargeSounds() {}

    /**
     * Collapses several names onto one bank: void becomes gravity, and death or sculk become dark.
     * Names not listed are returned unchanged.
     */
    public static String school(String school) {
        if (school == null) return "";
        return switch (school) {
            case "wind" -> "air";
            case "fiery", "frenzy" -> "fire";
            case "frosty", "ice" -> "frost";
            case "storm" -> "lightning";
            case "glint", "velvet", "magic" -> "glintstone";
            case "poisonous", "rot" -> "poison";
            case "destined_death", "death" -> "dark";
            case "occult", "sculk", "deep" -> "dark";
            case "void" -> "gravity";
            case "bloody", "bleed" -> "blood";
            default -> school;
        };
    }
}

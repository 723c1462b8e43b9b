// Stand-in for Epic Fight (yesman.epicfight.registry.entries.EpicFightSounds): Epic Fight's sound events,
// put in the sound registry when this class loads.
package yesman.epicfight.registry.entries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class EpicFightSounds {
    public static final Supplier<SoundEvent> WHOOSH = register("entity.weapon.whoosh");
    public static final Supplier<SoundEvent> WHOOSH_BIG = register("entity.weapon.whoosh_big");
    public static final Supplier<SoundEvent> WHOOSH_SMALL = register("entity.weapon.whoosh_small");
    public static final Supplier<SoundEvent> BLADE_HIT = register("entity.hit.blade");
    public static final Supplier<SoundEvent> BLUNT_HIT = register("entity.hit.blunt");
    public static final Supplier<SoundEvent> BLUNT_HIT_HARD = register("entity.hit.blunt_hard");
    public static final Supplier<SoundEvent> SLAM_LIGHT = register("entity.hit.slam_light");
    public static final Supplier<SoundEvent> GROUND_SLAM = register("entity.hit.ground_slam");

    private EpicFightSounds() {}

    /**
     * Epic Fight registers these through a DeferredRegister; this stub writes into the built-in
     * registry directly and reuses an entry already there.
     */
    private static Supplier<SoundEvent> register(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight", path);
        SoundEvent existing = BuiltInRegistries.SOUND_EVENT.get(id);
        SoundEvent sound = existing != null ? existing : Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        return () -> sound;
    }
}

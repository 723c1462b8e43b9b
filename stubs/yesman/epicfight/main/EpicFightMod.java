// Stand-in for Epic Fight (yesman.epicfight.main.EpicFightMod): what Epic Fight does while the game loads,
// as two static steps for the host: construct() before the other mods are constructed, loadRegistries() after
// the registry events (RegisterEvent) were posted.
package yesman.epicfight.main;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.event.types.registry.SkillBuildEvent;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.entries.EpicFightParticles;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.capabilities.item.WeaponCapabilityPresets;

public final class EpicFightMod {
    private EpicFightMod() {}

    /**
     * Epic Fight's construction: its sounds and particle types are registered, the stock animations are named,
     * and on the client the trail particle's provider is registered when RegisterParticleProvidersEvent comes.
     */
    public static void construct(IEventBus modBus) {
        EpicFightSounds.WHOOSH.get();
        EpicFightParticles.SWING_TRAIL.get();
        Animations.EMPTY_ANIMATION.getClass();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(RegisterParticleProvidersEvent.class,
                    event -> event.registerSpriteSet(EpicFightParticles.SWING_TRAIL.get(), AnimationTrailParticle.Provider::new));
        }
    }

    /**
     * Epic Fight's registries, in order: the animations (AnimationManager.AnimationRegistryEvent on the mod bus,
     * then every animation is made), the skills (SkillBuildEvent on the mod bus, into SkillReloadListener), and
     * the weapon capability presets (EpicFightEventHooks.Registry.WEAPON_CAPABILITY_PRESET). Skill slots, styles
     * and weapon categories registered with their ENUM_MANAGER need no step: they are numbered on first use.
     */
    public static void loadRegistries(IEventBus modBus) {
        AnimationManager.postRegistryEvent(modBus);
        SkillBuildEvent.post(modBus);
        WeaponCapabilityPresets.postRegistryEvent();
    }
}

/*
 * Boots the mod: the loader-invoked constructor registers two common config files, hands the mod
 * event bus to each registry and integration class, attaches side-agnostic listeners to the
 * NeoForge game bus, and wires client listeners only on a physical client. Later, the mod bus
 * fires FMLCommonSetupEvent and commonSetup runs the two registrations that wait for that phase.
 * All wiring happens once, during construction; after that the code acts only through the
 * listeners it registered.
 */
package com.bk.arts;

import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.ArtPresetHooks;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.StompTracker;
import com.bk.arts.client.ArtClientEvents;
import com.bk.arts.client.ArtKeybinds;
import com.bk.arts.client.ArtScrollProperties;
import com.bk.arts.client.IronsScrollAppearance;
import com.bk.arts.client.ManaBarOverlay;
import com.bk.arts.compat.MagicParticlesLink;
import com.bk.arts.compat.PoiseArtBonuses;
import com.bk.arts.compat.RosterProtection;
import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.compat.irons.ScrollRepair;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.mana.ArtsManaStore;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.mana.SkillManaHandler;
import com.bk.arts.network.ArtNetwork;
import com.bk.arts.portable.ArtSequencer;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.PortableErArts;
import com.bk.arts.registry.ArtAttributes;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtLoot;
import com.bk.arts.scroll.ArtRecipes;
import com.bk.arts.scroll.NativeArtAssignments;
import com.bk.arts.vfx.ArtEffects;
import com.bk.arts.vfx.BladeGather;
import com.bk.arts.vfx.ReviewedChargeSounds;
import com.bk.arts.vfx.ReviewedDeathSounds;
import com.bk.arts.vfx.ReviewedFireSounds;
import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.StanceArtFiring;
import com.bk.arts.vfx.client.VfxClient;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.flight.FlightParticles;
import com.bk.arts.vfx.registry.VfxParticles;
import com.bk.arts.vfx.registry.WAEntities;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.slf4j.Logger;

/** Main entry point for BK's Weapon Arts. */
@Mod("bks_weapon_arts")
public class BKWeaponArts {
    public static final String MOD_ID = "bks_weapon_arts";
    /**
     * Shared logger; other classes such as ArtPresetHooks log their warnings through it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader supplies the mod bus and the container. Registries and mod-bus listeners have to
     * be attached before that bus fires its events, so all of the wiring is done in this
     * constructor.
     */
    public BKWeaponArts(IEventBus modBus, ModContainer container) {
        // Two separate COMMON configs are registered, each under its own file name, so art
        // settings and skill costs load into distinct TOML files; only the arts config gets a
        // mod-bus listener.
        container.registerConfig(ModConfig.Type.COMMON, ArtConfig.SPEC, "bks_weapon_arts-arts.toml");
        modBus.addListener(ArtConfig::onModConfig);
        container.registerConfig(ModConfig.Type.COMMON, SkillCostConfig.SPEC, "bks_weapon_arts-skills.toml");
        ArtSkillSlot.register();
        ArtAnimations.init(modBus);
        PortableArts.register(modBus);
        PortableErArts.registerEvents();
        ArtPresetHooks.init();   // stance anims for owned weapon presets (see ArtPresetHooks)
        ArtAttributes.register(modBus);
        ReviewedFireSounds.register(modBus);
        ReviewedChargeSounds.register(modBus);
        ReviewedDeathSounds.register(modBus);
        ReviewedHolySounds.register(modBus);
        ReviewedIgnitionSounds.register(modBus);
        ReviewedSkillSounds.register(modBus);
        ArtDataComponents.register(modBus);
        ArtItems.register(modBus);
        ArtRecipes.register(modBus);
        WAEntities.register(modBus);
        VfxParticles.register(modBus);
        FlightParticles.register(modBus);
        IronsArtIntegration.register(modBus);
        NeoForge.EVENT_BUS.register(ScrollRepair.class);
        ArtNetwork.register(modBus);
        // commonSetup is deferred to FMLCommonSetupEvent rather than called here, so the poise
        // bonuses and roster protection register after the construction phase.
        modBus.addListener(this::commonSetup);

        // Game-bus listeners are registered on both sides, before the client-only branch.
        registerGameBus();

        // Client-only setup is classloaded only on a real client, so dedicated servers
        // never touch net.minecraft.client.*.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerClient(modBus);
        }
    }

    /** Side-agnostic game-bus listeners. */
    private static void registerGameBus() {
        // Each register(Class) call subscribes that class's static event-handler methods to the
        // game bus.
        NeoForge.EVENT_BUS.register(StompTracker.class);
        NeoForge.EVENT_BUS.register(StanceTracker.class);
        NeoForge.EVENT_BUS.register(ArtLoot.class);
        NeoForge.EVENT_BUS.register(ArtSequencer.class);
        NeoForge.EVENT_BUS.register(ArtEffects.class);
        NeoForge.EVENT_BUS.register(BladeGather.class);
        NeoForge.EVENT_BUS.register(StanceArtFiring.class);
        NeoForge.EVENT_BUS.register(AimLock.class);
        // Without Iron's Spells loaded, this mod's own mana store is registered.
        if (!ManaPools.ironsLoaded()) {
            NeoForge.EVENT_BUS.register(ArtsManaStore.class);
        }
        // SkillManaHandler is registered whichever mana store is in use.
        NeoForge.EVENT_BUS.register(SkillManaHandler.class);
        // Tag reloads invalidate the cached native art assignments.
        NeoForge.EVENT_BUS.addListener((TagsUpdatedEvent e) -> NativeArtAssignments.invalidate());
    }

    /** Client-only listeners; called only on a physical client. */
    private static void registerClient(IEventBus modBus) {
        // Method references to client classes sit in this method rather than in the constructor,
        // so those classes are resolved only when this method runs.
        modBus.addListener(ArtKeybinds::register);
        modBus.addListener(ManaBarOverlay::onRegisterOverlays);
        modBus.addListener(ArtScrollProperties::register);
        modBus.addListener(IronsScrollAppearance::registerModels);
        modBus.addListener(IronsScrollAppearance::bake);
        modBus.addListener(VfxClient::registerRenderers);
        modBus.addListener(VfxClient::registerParticles);
        // ArtKeybinds is hooked up twice: the method reference above handles a mod-bus
        // registration event, while this call subscribes its static game-bus handlers.
        NeoForge.EVENT_BUS.register(ArtKeybinds.class);
        NeoForge.EVENT_BUS.register(ArtClientEvents.class);
        // A plain call rather than a listener, so it runs immediately during construction.
        MagicParticlesLink.wire();
    }

    /**
     * Runs on the mod bus once common setup fires, which is after every constructor-time
     * registration above.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        PoiseArtBonuses.register();
        RosterProtection.register();
    }
}

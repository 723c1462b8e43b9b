/*
 * Wires Epic Fight's skill build and the player tick and logout events, and resolves stamped art
 * ids. At skill build, one Worker builds the roster, built-in and ported families in that order
 * and skips any id already taken. Stamped ids pass through redirect before lookup, both when the
 * tick chooses the main-hand skill for the arts slot and when originOf names an art's source.
 * Logout clears the per-player state that RosterArtSkill and ArtSequencer keep.
 */
package com.bk.arts.portable;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.event.types.registry.SkillBuildEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The portable arts: Epic Fight skills this mod builds so that an art can be stamped on any allowed
 * weapon and cast from the arts slot. Three families are built at Epic Fight's skill build: the
 * roster arts, the built-in greatsword skills and the ported Armaments ashes. This class also maps
 * stamped ids onto the skills' current ids, and keeps each player's arts slot holding the skill
 * stamped on the main-hand weapon.
 */
public final class PortableArts {
    /** Builds one skill under this mod's namespace; the setup runs on a fresh weapon-skill builder. */
    public interface Worker {
        /**
         * Returns the built skill, or null when the id was already built in this pass.
         */
        Skill build(String id, Function<WeaponInnateSkill.Builder<?>, ? extends Skill> constructor,
                Consumer<WeaponInnateSkill.Builder<?>> setup);
    }

    private static final String PREFIX = BKWeaponArts.MOD_ID + ":";
    /** Namespace the ported ashes were stamped under before they moved into this mod. */
    private static final String ARMAMENTS = "er_animations";

    private PortableArts() {}

    public static void register(IEventBus modBus) {
        // Skill building is heard on the mod bus, while ticks and logouts come from the game bus.
        modBus.addListener(SkillBuildEvent.class, PortableArts::onSkillBuild);
        NeoForge.EVENT_BUS.register(BkWeaponSkills.class);
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, PortableArts::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, PortableArts::onLoggedOut);
    }

    /**
     * Roster arts are built first and keep their ids: a built-in or ported art whose id a roster
     * art already took is left out rather than failing the whole build.
     */
    private static void onSkillBuild(SkillBuildEvent event) {
        SkillBuildEvent.ModRegistryWorker registry = event.createRegistryWorker(BKWeaponArts.MOD_ID);
        // The set is local to this one event, so ids are deduplicated within a build, not across
        // builds.
        Set<String> built = new HashSet<>();
        Worker worker = (id, constructor, setup) -> {
            if (!built.add(id)) return null;
            WeaponInnateSkill.Builder<?> builder = WeaponInnateSkill.createWeaponInnateBuilder();
            // Setup runs before registry.build, so the resource and activate type it sets are
            // already in the builder when the skill is constructed.
            setup.accept(builder);
            return registry.build(id, constructor, builder);
        };
        RosterArtSkills.build(worker);
        BkWeaponSkills.build(worker);
        PortableErArts.build(worker);
    }

    /**
     * The current id for a stamp: a ported ash stamped under Armaments' namespace moves to this
     * mod's, and a bare id of a portable art gets this mod's namespace. Built-in weapon art ids
     * stay bare, and every other id comes back unchanged.
     */
    public static String redirect(String id) {
        if (id == null) return null;
        // The trimmed, lowercased key is used only for matching. The input exactly as given is
        // returned whenever nothing is redirected.
        String key = id.trim().toLowerCase(Locale.ROOT);
        int colon = key.indexOf(':');
        String path = colon < 0 ? key : key.substring(colon + 1);
        // A bare ported id such as vortex, if WeaponArt.byId does not know it, gains this mod's
        // prefix. A bare WeaponArt id or an unknown bare id comes back as given.
        if (colon < 0) return WeaponArt.byId(path) == null && portable(path) ? PREFIX + path : id;
        // For example, er_animations:vortex becomes this mod's vortex. An er_animations id that is
        // not ported, or any other namespace, is left as it is.
        if (ARMAMENTS.equals(key.substring(0, colon)) && PortableErArts.ported(path)) return PREFIX + path;
        return id;
    }

    /**
     * Where an art comes from, as a namespaced id: this mod for its roster, built-in greatsword and
     * stance arts, Armaments for the ported ashes (the stomp, Crucible and Colossus Slayer arts
     * included), otherwise the skill's own namespace (Epic Fight for another bare id). Null only
     * for null.
     */
    public static String originOf(String artId) {
        if (artId == null) return null;
        String id = redirect(artId).trim().toLowerCase(Locale.ROOT);
        int colon = id.indexOf(':');
        String path = colon < 0 ? id : id.substring(colon + 1);
        String namespace = colon >= 0 ? id.substring(0, colon)
                : WeaponArt.byId(path) != null ? BKWeaponArts.MOD_ID : "epicfight";
        // A ported ash reports er_animations even after redirect moved it, so vortex,
        // er_animations:vortex and this mod's vortex all resolve to er_animations:vortex.
        if (BKWeaponArts.MOD_ID.equals(namespace) && PortableErArts.ported(path)) return ARMAMENTS + ":" + path;
        return namespace + ":" + path;
    }

    /** Whether a bare id names an art this mod builds a skill for. */
    private static boolean portable(String path) {
        // Roster.IDS is the last check, so the holder class is loaded only by the first call that
        // gets that far.
        return BkWeaponSkills.owns(path) || PortableErArts.ported(path) || Roster.IDS.contains(path);
    }

    /**
     * Keeps the arts slot in step with the main hand: it holds the weapon skill the stamp resolves
     * to, and nothing when the stamp names none. Only a change swaps the skill, so a running art
     * is not re-initiated every tick.
     */
    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) return;
        SkillContainer slot = patch.getSkill(ArtSkillSlot.ART);
        if (slot == null) return;
        Skill stamped = stampedSkill(player.getMainHandItem());
        // Comparing references and setting only on a change leaves the slot alone on steady ticks.
        // A null result empties the slot.
        if (slot.getSkill() != stamped) slot.setSkill(stamped);
    }

    /** A player who leaves takes no roster session, stance or queued art step along. */
    private static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        RosterArtSkill.clear(player);
        ArtSequencer.clear(player);
    }

    private static Skill stampedSkill(ItemStack weapon) {
        // redirect passes a null stamp through unchanged, so a null stamp ends at the null check
        // below.
        String id = redirect(ArtStamp.get(weapon));
        // A built-in WeaponArt id is not cast through a portable skill, so for it the slot is
        // emptied.
        if (id == null || WeaponArt.byId(id) != null) return null;
        Skill skill = ArtCatalogue.skill(id);
        // A skill of another category would not fit the arts slot, so it is treated as no skill.
        return skill != null && skill.getCategory() == ArtSkillSlot.ART.category() ? skill : null;
    }

    /** The roster skill ids, read on first use (redirect runs every client tick). */
    private static final class Roster {
        /**
         * Unmodifiable and built once, on the first access to this holder.
         */
        static final Set<String> IDS = RosterArtSkills.all().stream().map(RosterArtSkills.Entry::id)
                .collect(Collectors.toUnmodifiableSet());
    }
}

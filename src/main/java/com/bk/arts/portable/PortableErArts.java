/*
 * Builds a one-shot, cooldown-limited portable skill for each ported ash and provides the
 * server-side casts behind them. Two pieces of per-player state are kept in concurrent collections
 * keyed by UUID. One is the hosted stomp payload, set by castApprovedStomp and taken by the
 * follow-up press. The other is the Vortex charge, set by gatherVortex and used up by
 * releaseCharge. Delayed effects, the stomp payload and morph casts, are queued through
 * ArtSequencer, and both collections are emptied at logout and at server stop.
 */
package com.bk.arts.portable;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.ElementalArts;
import com.bk.arts.vfx.effect.InfusedArts;
import com.bk.arts.vfx.effect.Morphs;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The ashes of war ported from Armaments as portable skills: the stomp, Way of the Crucible and
 * Colossus Slayer (the built-in arts, stampable as skills under this mod's namespace) and the
 * Vortex, a charged greatsword sweep. Colossus Slayer and the Vortex play Armaments' own clips, so
 * without Armaments they play nothing. Also the stomp's hosted payload (the wave of cinders a
 * roster art hands the stomp at its brace, which the follow-up throws instead of the plain stomp
 * morph) and the morph casts themselves, the element of the weapon sent out at a clip's contact.
 */
public final class PortableErArts {
    /** The icon of portable arts that have no picture of their own. */
    public static final ResourceLocation BLANK_ICON =
            ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MOD_ID, "textures/gui/skills/blank.png");

    /** A ported ash: its bare id and the school its scroll is drawn in. */
    public record Art(String id, String school) {}

    /**
     * Gives the build order, and ported scans it. Every id here needs a case in build's switch, or
     * the skill build throws.
     */
    private static final List<Art> ARTS = List.of(
            new Art("stomp", "evocation"),
            new Art("way_of_crucible", "fire"),
            new Art("colossus_slayer", "evocation"),
            new Art("vortex", "ender"));

    /** The roster art whose brace hosts a wave of cinders; its id is also its payload. */
    private static final String WAVE_OF_CINDERS = "stomp_wave_of_cinders";
    /** The stomp's contact, when WeaponArts also casts its landing morph (0.75 s). */
    private static final int STOMP_CONTACT_TICKS = 15;
    private static final String COLOSSUS_SLAYER_CLIP = "er_animations:biped/greatsword/greatsword_colossus_slayer";
    /** Armaments' Vortex clips (ArtStepPolicy lists both): the gathering pose and the sweep. */
    private static final String VORTEX_PREPARE_CLIP = "er_animations:biped/greatsword/biped_greatsword_weapon_vortex_prepare";
    private static final String VORTEX_ATTACK_CLIP = "er_animations:biped/greatsword/biped_greatsword_weapon_vortex_attack";

    /** Each player's hosted stomp payload. */
    private static final Map<UUID, String> PENDING = new ConcurrentHashMap<>();
    /** Players gathering a Vortex. */
    private static final Set<UUID> CHARGES = ConcurrentHashMap.newKeySet();

    private PortableErArts() {}

    public static List<Art> allArts() {
        return ARTS;
    }

    static boolean ported(String id) {
        // A linear scan over four entries. A null id gives false, because equals is called on the
        // list's id.
        for (Art art : ARTS) if (art.id().equals(id)) return true;
        return false;
    }

    public static void registerEvents() {
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, PortableErArts::onLoggedOut);
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, PortableErArts::onServerStopped);
    }

    /**
     * One one-shot weapon skill per ported ash. The Vortex is let go through the art key's release
     * (WeaponArts hands it to releaseCharge), like the Carian Piercer.
     */
    static void build(PortableArts.Worker worker) {
        for (Art art : ARTS) {
            Consumer<ServerPlayerPatch> cast = switch (art.id()) {
                case "stomp" -> patch -> WeaponArts.beginStomp(patch.getOriginal());
                case "way_of_crucible" -> PortableErArts::crucible;
                case "colossus_slayer" -> patch -> playArmaments(patch, COLOSSUS_SLAYER_CLIP);
                case "vortex" -> PortableErArts::gatherVortex;
                // An unmatched id throws and fails the skill build, rather than building a skill
                // that casts nothing.
                default -> throw new IllegalStateException("No cast for ported art " + art.id());
            };
            // Every ported ash gets the blank icon and the base manaCost of zero, so only its
            // cooldown limits it.
            worker.build(art.id(), builder -> new PortableArtSkill(builder, cast, BLANK_ICON), builder -> {
                builder.setResource(Skill.Resource.COOLDOWN);
                builder.setActivateType(Skill.ActivateType.ONE_SHOT);
            });
        }
    }

    /** The ported Crucible: the rush while its window is open, else the free downward blow. */
    private static void crucible(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // Which branch runs depends on state WeaponArts keeps for the player, so the same press
        // gives either the rush or the downward blow.
        if (WeaponArts.crucibleFollowUpOpen(player)) WeaponArts.crucibleFollowUp(patch, player);
        else WeaponArts.castCrucibleStrike(patch);
    }

    /** Plays one of Armaments' clips; false when Armaments is absent and there is nothing to play. */
    private static boolean playArmaments(ServerPlayerPatch patch, String clip) {
        var animation = AnimationManager.byKey(clip);
        // A null lookup means no clip is registered under the key, and then nothing is played.
        if (animation == null) return false;
        WeaponArtActivity.play(patch, animation, 0.0F);
        return true;
    }

    /**
     * Wave of Cinders: a grounded press braces the stomp and hosts the wave, which the follow-up
     * press (WeaponArts' open-stomp branch) throws.
     */
    public static void castApprovedStomp(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // An airborne press, or a brace clip that is not loaded, does nothing and stores no
        // payload.
        if (!player.onGround() || ArtAnimations.STOMP_BRACE == null) return;
        WeaponArtActivity.play(patch, ArtAnimations.STOMP_BRACE, 0.0F);
        // The follow-up reads the payload through takePendingStomp, which removes it, so the wave
        // is thrown only once.
        PENDING.put(player.getUUID(), WAVE_OF_CINDERS);
    }

    public static boolean hasPendingStomp(UUID player) {
        return PENDING.containsKey(player);
    }

    public static String takePendingStomp(UUID player) {
        // Returns null when nothing is hosted.
        return PENDING.remove(player);
    }

    public static void clearPendingStomp(UUID player) {
        PENDING.remove(player);
    }

    /**
     * Throws a hosted payload at the stomp's contact. The wave of cinders, the only payload hosted
     * (castApprovedStomp), rolls a fire path from the caster's feet.
     */
    public static void throwStompPayload(ServerPlayerPatch patch, String payload) {
        // Any other payload, null included, is ignored.
        if (!WAVE_OF_CINDERS.equals(payload)) return;
        ServerPlayer player = patch.getOriginal();
        ServerLevel level = player.serverLevel();
        // The fire path's strength is read from attack when the queued task runs, not when it is
        // queued.
        ArtSequencer.run(player, STOMP_CONTACT_TICKS, () -> ElementalArts.path(level, player, ArtOrigin.ground(player),
                Element.FIRE, InfusedArts.spellShare(attack(player), Morphs.Type.PATH)));
    }

    /**
     * Casts the morph skill in the weapon's element after the delay, from the ground ahead of the
     * caster (ahead along the body, raised by up), with share of the caster's attack. roll tilts a
     * crescent. The cast is dropped when the clip it belongs to is cut before then.
     */
    public static void morphAt(ServerPlayerPatch patch, Morphs.Skill skill, int delayTicks, float share, float roll,
            double ahead, double up) {
        ServerPlayer player = patch.getOriginal();
        ServerLevel level = player.serverLevel();
        ArtSequencer.run(player, delayTicks, () -> {
            // Skips the cast if the player died or left the level captured when it was queued.
            if (!player.isAlive() || player.level() != level) return;
            Vec3 forward = WeaponDirection.bodyForward(player);
            // Only the horizontal parts of forward are scaled by ahead, and up is a plain height.
            // With forward (0, 0, 1), ahead 2 and up 0.5, the origin is 2 blocks along z and 0.5
            // above the ground point.
            Vec3 origin = ArtOrigin.ground(player).add(forward.x * ahead, up, forward.z * ahead);
            // Attack and element are read at cast time. An attack of 10 with a share of 0.5 passes
            // 5.
            ElementalArts.castSelected(level, player, origin, attack(player) * share, skill, roll, Element.of(player));
        });
    }

    /** Starts gathering the Vortex in Armaments' gathering pose. */
    private static void gatherVortex(ServerPlayerPatch patch) {
        // The charge is recorded only when the prepare clip exists and was played, so without
        // Armaments a later release finds nothing.
        if (playArmaments(patch, VORTEX_PREPARE_CLIP)) CHARGES.add(patch.getOriginal().getUUID());
    }

    /**
     * Lets go of a gathered Vortex and sweeps: true when there was one to release. A gathering
     * whose pose was cut (by a hit or another clip) is dropped without a sweep.
     */
    public static boolean releaseCharge(ServerPlayerPatch patch, ServerPlayer player) {
        // The charge is removed first, so it is used up even when the pose check fails, and one
        // gathering can be released only once.
        if (!CHARGES.remove(player.getUUID()) || !gathering(patch)) return false;
        playArmaments(patch, VORTEX_ATTACK_CLIP);
        return true;
    }

    /** Whether the gathering pose is the clip the player is playing (or linking into). */
    private static boolean gathering(ServerPlayerPatch patch) {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        // A finished animation player counts as none. The match is on the full namespaced registry
        // name.
        AssetAccessor<? extends StaticAnimation> real = player == null || player.isEnd() ? null : player.getRealAnimation();
        return real != null && real.registryName() != null && VORTEX_PREPARE_CLIP.equals(real.registryName().toString());
    }

    private static float attack(ServerPlayer player) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // Without the attribute the attack is 0, so payloads and morphs scale to nothing.
        return attack == null ? 0.0F : (float) attack.getValue();
    }

    private static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both entries go, so a returning player starts with no hosted stomp and no charge.
        PENDING.remove(event.getEntity().getUUID());
        CHARGES.remove(event.getEntity().getUUID());
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Entries from one server session do not carry into the next one run in the same process.
        PENDING.clear();
        CHARGES.clear();
    }
}

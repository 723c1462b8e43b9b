/*
 * Builds one one-shot, cooldown PortableArtSkill per ExtraArts entry, choosing its cast by id. It
 * keeps two maps of timed state per player UUID. OPEN holds at most one follow-up window per
 * player, either the elemental strike or the second spin, checked against the level's game time.
 * CHARGES holds the tick a Carian Piercer charge began, which is read on release to pick the lance
 * stage. Both maps are cleared on logout and on server stop.
 */
package com.bk.arts.portable;

import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.art.WeaponSkillAnimations;
import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.ElementalArts;
import com.bk.arts.vfx.effect.FlamingStrikeFire;
import com.bk.arts.vfx.effect.ForwardArcAim;
import com.bk.arts.vfx.effect.InfusedArts;
import com.bk.arts.vfx.effect.Morphs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * This mod's greatsword skills, cast from the arts slot with the WeaponSkillAnimations clips:
 * <ul>
 * <li>elemental_strike: the opener shows the weapon's element (a flaming strike fan for fire, an
 * elemental spew rolling a ground path for other elements, a plain slash without one) and opens a
 * window in which the attack button throws the elemental strike and its vacuum crescent;</li>
 * <li>carian_piercer: holding the art key charges a conjured blade through the four stages of its
 * lances, letting go thrusts the lance of the reached stage;</li>
 * <li>lions_claw, sword_dance and spinning_slash: blade techniques wearing the element's slash
 * look (their element shows only as that trail), the spinning slash with a second spin on a
 * second press.</li>
 * </ul>
 * Registered on the game bus by PortableArts.
 */
public final class BkWeaponSkills {
    /**
     * Hold ticks per blade stage of the Carian Piercer: the last of its four lances (stage 3)
     * after a second and a half. Blade stage 4 is the horn calling storm's alone.
     */
    private static final int PIERCER_STAGE_TICKS = 10;
    /**
     * Example: 25 held ticks is stage 2, stage 3 is reached at 30 ticks, and longer holds stay at
     * 3.
     */
    private static final int PIERCER_MAX_STAGE = 3;
    /** The elemental strike's window: from the opener's start, past its end (1.5 s) by one second. */
    private static final int STRIKE_WINDOW_TICKS = 50;
    /** The second spin may follow for two seconds from the first one's start (its end is 1.4 s). */
    private static final int SPIN_WINDOW_TICKS = 40;
    /** The opener's breath leaves the blade at 0.45 s. */
    private static final int OPENER_RELEASE_TICKS = 9;

    private enum Window { STRIKE, SPIN }

    /** An open follow-up: which one and the last game tick (inclusive) it stays open. */
    private record Open(Window window, long until) {}

    /**
     * Holds one entry per player, so opening either window replaces the other.
     */
    private static final Map<UUID, Open> OPEN = new ConcurrentHashMap<>();
    /** Players charging the Carian Piercer, to the game tick the charge began. */
    private static final Map<UUID, Long> CHARGES = new ConcurrentHashMap<>();

    private BkWeaponSkills() {}

    static boolean owns(String id) {
        // Scans the extra arts for an exact id match.
        for (ExtraArts.Art art : ExtraArts.all()) if (art.id().equals(id)) return true;
        return false;
    }

    /** One skill per extra art, each a one-shot weapon skill on a cooldown resource. */
    static void build(PortableArts.Worker worker) {
        for (ExtraArts.Art art : ExtraArts.all()) {
            // An id without a case here throws while the skills are built, so every extra art
            // needs a cast.
            Consumer<ServerPlayerPatch> cast = switch (art.id()) {
                case "elemental_strike" -> BkWeaponSkills::openElementalStrike;
                case "carian_piercer" -> BkWeaponSkills::beginCharge;
                case "lions_claw" -> patch -> dance(patch, WeaponSkillAnimations.LIONS_CLAW);
                case "sword_dance" -> patch -> dance(patch, WeaponSkillAnimations.SWORD_DANCE);
                case "spinning_slash" -> BkWeaponSkills::spinningSlash;
                default -> throw new IllegalStateException("No cast for extra art " + art.id());
            };
            worker.build(art.id(), builder -> new PortableArtSkill(builder, cast, PortableErArts.BLANK_ICON), builder -> {
                builder.setResource(Skill.Resource.COOLDOWN);
                builder.setActivateType(Skill.ActivateType.ONE_SHOT);
            });
        }
    }

    /** Blade size shown while the Piercer charges: one stage per 10 held ticks, 0 to 3. */
    public static int piercerStage(int heldTicks) {
        // Negative held ticks clamp to 0. Example: 9 ticks gives 0, 10 gives 1 and 45 gives 3.
        return Math.max(0, Math.min(PIERCER_MAX_STAGE, heldTicks / PIERCER_STAGE_TICKS));
    }

    /** Whether the player's elemental strike window is open. */
    public static boolean strikeOpen(ServerPlayer player) {
        return open(player, Window.STRIKE);
    }

    /** Whether any follow-up of these skills waits on the player. */
    public static boolean followUpPending(ServerPlayer player) {
        return open(player, Window.STRIKE) || open(player, Window.SPIN);
    }

    private static boolean open(ServerPlayer player, Window window) {
        if (player == null) return false;
        Open open = OPEN.get(player.getUUID());
        // until is inclusive: a window opened at tick 100 for 50 ticks stays open through tick
        // 150. An expired entry stays in the map until it is replaced or removed.
        return open != null && open.window() == window && player.serverLevel().getGameTime() <= open.until();
    }

    private static void openWindow(ServerPlayer player, Window window, int ticks) {
        // put replaces any window already open for the player.
        OPEN.put(player.getUUID(), new Open(window, player.serverLevel().getGameTime() + ticks));
    }

    /**
     * The follow-up strike: spends the window, swings the elemental strike and, at its contact,
     * sends the weapon's element out as a vacuum crescent carrying the caster's full attack.
     */
    public static void castElementalStrike(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // Nothing happens unless the strike window is open; the window is spent before the clip
        // check, so a missing clip still closes it.
        if (!strikeOpen(player)) return;
        OPEN.remove(player.getUUID());
        var strike = WeaponSkillAnimations.ELEMENTAL_STRIKE;
        if (strike == null) return;
        WeaponArtActivity.play(patch, strike, 0.0F);
        // The morph is timed to the first phase's contact, converted from seconds to ticks and
        // rounded up. Example: contact at 0.42 s gives 9 ticks.
        PortableErArts.morphAt(patch, Morphs.Skill.VACUUM_SLASH, (int) Math.ceil(strike.get().phases[0].contact * 20.0F),
                1.0F, 0.0F, 0.0D, 0.0D);
    }

    /**
     * Lets go of a Carian Piercer charge and thrusts the lance of its stage: true when there was
     * one to release. A charge whose clip was cut (by a hit or another clip) is dropped unthrust.
     */
    public static boolean releaseCharge(ServerPlayerPatch patch, ServerPlayer player) {
        Long started = CHARGES.remove(player.getUUID());
        // The entry is removed before the check, so a charge whose clip was cut is cleared as well
        // and returns false.
        if (started == null || !charging(patch)) return false;
        // Held ticks are the game time since beginCharge, and piercerStage clamps them to 0 to 3.
        var attack = WeaponSkillAnimations.piercerAttack(piercerStage((int) (player.serverLevel().getGameTime() - started)));
        // A null lance clip still counts as a release.
        if (attack != null) WeaponArtActivity.play(patch, attack, 0.0F);
        return true;
    }

    private static void beginCharge(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // Without the charge clip, no charge starts and CHARGES is left unchanged.
        if (WeaponSkillAnimations.PIERCER_CHARGE == null) return;
        WeaponArtActivity.play(patch, WeaponSkillAnimations.PIERCER_CHARGE, 0.0F);
        CHARGES.put(player.getUUID(), player.serverLevel().getGameTime());
    }

    private static void openElementalStrike(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        Element element = Element.of(player);
        // Fire gets its own opener, no element gets the plain slash, and every other element gets
        // the spew.
        var opener = switch (element) {
            case FIRE -> WeaponSkillAnimations.FLAMING_STRIKE_PART1;
            case NONE -> WeaponSkillAnimations.ELEMENTAL_SLASH;
            default -> WeaponSkillAnimations.ELEMENTAL_SPEW;
        };
        if (opener == null) return;
        WeaponArtActivity.play(patch, opener, 0.0F);
        ServerLevel level = player.serverLevel();
        // The damage is taken from the attack attribute at cast time, not when the delayed effect
        // fires.
        float damage = InfusedArts.spellShare(attack(player), Morphs.Type.PATH);
        // The breath is queued on the opener's play, so an interrupted opener breathes nothing.
        if (element == Element.FIRE) {
            ArtSequencer.run(player, OPENER_RELEASE_TICKS, () -> FlamingStrikeFire.cast(level, player,
                    ElementalArts.origin(player), ForwardArcAim.direction(player), damage, 0.0D, 0.0D, "none"));
        } else if (element != Element.NONE) {
            ArtSequencer.run(player, OPENER_RELEASE_TICKS,
                    () -> ElementalArts.path(level, player, ArtOrigin.ground(player), element, damage));
        }
        // The window opens even without an element, so the follow-up strike also comes after the
        // plain slash.
        openWindow(player, Window.STRIKE, STRIKE_WINDOW_TICKS);
    }

    private static void spinningSlash(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // A press inside an open spin window spends it and plays the second spin instead of
        // starting over.
        if (open(player, Window.SPIN)) {
            OPEN.remove(player.getUUID());
            dance(patch, WeaponSkillAnimations.SPINNING_SLASH_2);
            return;
        }
        // The window opens only if the first spin played, meaning its clip exists.
        if (dance(patch, WeaponSkillAnimations.SPINNING_SLASH_1)) openWindow(player, Window.SPIN, SPIN_WINDOW_TICKS);
    }

    /** Plays a blade technique with the element's slash look over its whole length. */
    private static boolean dance(ServerPlayerPatch patch, AnimationManager.AnimationAccessor<AttackAnimation> clip) {
        if (clip == null) return false;
        WeaponArtActivity.play(patch, clip, 0.0F);
        ElementalArts.slashLook(patch.getOriginal(), Element.of(patch.getOriginal()),
                (int) Math.ceil(clip.get().getTotalTime() * 20.0F));
        return true;
    }

    private static float attack(ServerPlayer player) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // Returns 0 when the player has no attack damage attribute.
        return attack == null ? 0.0F : (float) attack.getValue();
    }

    /** Whether the charge clip is what the player is playing (or linking into). */
    private static boolean charging(ServerPlayerPatch patch) {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        // A player that has ended counts as playing nothing.
        AssetAccessor<? extends StaticAnimation> real = player == null || player.isEnd() ? null : player.getRealAnimation();
        return real != null && WeaponSkillAnimations.PIERCER_CHARGE != null
                && real.get() == WeaponSkillAnimations.PIERCER_CHARGE.get();
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both kinds of state are dropped, so a returning player starts with no window and no
        // charge.
        OPEN.remove(event.getEntity().getUUID());
        CHARGES.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        OPEN.clear();
        CHARGES.clear();
    }
}

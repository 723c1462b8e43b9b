/*
 * Each server player tick checks whether the player's art is a moonlight or magic stance and
 * whether that stance family's heavy attack is the clip playing. It compares the clip's previous
 * and current elapsed times with each attack phase's contact time. For every contact crossed this
 * tick, release samples the blade's pose to place, roll and size a crescent, then hands it to
 * SkillFx.flatHeavyArcFor with the school key.
 */
package com.bk.arts.vfx;

import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.effect.CrescentSwingPlane;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.effect.WeaponPathSample;
import com.bk.arts.vfx.flight.SkillFx;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Fires the magic of the magical stances. The plain and magical stances play the same heavy
 * attack (and the heavy one is what costs the stance's mana); under Moonlight Stance and the
 * magic katana stance each blow of that heavy attack also looses a crescent of moonlight or magic
 * from the blade, in the blade's swing plane, as it makes contact. Registered on the game bus by
 * BKWeaponArts.
 */
public final class StanceArtFiring {
    /** Half the span the swing's motion is measured over, as CrescentSwingPlane does. */
    private static final float PLANE_STEP = 1.0F / 60.0F;
    /** A level crescent: the plane used when the blade cannot be read. */
    private static final float LEVEL_SWING = 90.0F;
    /** The narrowest crescent, for short blades or an unread one. */
    private static final float MIN_WIDTH = 1.5F;

    private StanceArtFiring() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Dead and non-server players never fire.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive()) return;
        WeaponArt art = WeaponArts.artOf(player);
        String school = schoolOf(art);
        // heavyOf is consulted only for the two magical stance arts; any other art stops here.
        AnimationManager.AnimationAccessor<? extends StaticAnimation> heavy = school == null ? null : heavyOf(art);
        if (heavy == null) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        AnimationPlayer playing = patch == null ? null : patch.getAnimator().getPlayerFor(null);
        // Only the clip itself counts, not the link into it, whose clock is the link's.
        if (playing == null || playing.isEnd() || playing.getAnimation() == null || playing.getRealAnimation() == null
                || playing.getAnimation().get().isLinkAnimation()) return;
        // Any other clip, even another attack, is ignored, and the heavy must be an
        // AttackAnimation so its phases can be read.
        if (playing.getRealAnimation().get() != heavy.get() || !(heavy.get() instanceof AttackAnimation attack)) return;
        // The window is (before, now]: a contact at 0.42 fires on the tick from 0.40 to 0.45 and
        // not on 0.45 to 0.50, so each blow looses one crescent per play.
        float before = playing.getPrevElapsedTime(), now = playing.getElapsedTime();
        for (AttackAnimation.Phase phase : attack.phases) {
            // Several contacts crossed in one tick each fire, in phase order.
            if (before < phase.contact && phase.contact <= now) release(player, attack, phase.contact, school);
        }
    }

    /** The school key of the art's magic (as SkillFx.schoolByKey reads it), or null for other arts. */
    private static String schoolOf(WeaponArt art) {
        if (art == WeaponArt.STANCE_MOONLIGHT) return "moonlight";
        if (art == WeaponArt.KATANA_STANCE_MAGIC) return "magic";
        return null;
    }

    /** The heavy attack WeaponArts plays for the art's stance family. */
    private static AnimationManager.AnimationAccessor<? extends StaticAnimation> heavyOf(WeaponArt art) {
        WeaponArts.StanceFamily family = WeaponArts.familyOf(art);
        if (family == null) return null;
        // Any family other than KATANA gets the greatsword heavy.
        return family == WeaponArts.StanceFamily.KATANA ? ArtAnimations.KATANA_STANCE_ATTACK2 : ArtAnimations.GS_STANCE_ATTACK2;
    }

    /**
     * Looses the crescent from the middle of the blade at the contact, rolled to the plane the
     * blade sweeps and as wide as the blade is long, along the art's locked aim.
     */
    private static void release(ServerPlayer player, AttackAnimation clip, float contact, String school) {
        WeaponDirection.run(player, () -> {
            Vec3 aim = AimLock.lookOr(player);
            Vec3 start;
            float swing;
            float width;
            try {
                WeaponPathSample.Segment blade = WeaponPathSample.sample(player, clip, contact);
                // The motion window is clamped to the clip, so a contact at 0 samples from 0 to
                // PLANE_STEP only.
                float from = Math.max(0.0F, contact - PLANE_STEP);
                float to = Math.min(clip.getTotalTime(), contact + PLANE_STEP);
                Vec3 axis = blade.tip().subtract(blade.grip());
                // The crescent starts midway between grip and tip.
                start = blade.grip().lerp(blade.tip(), 0.5);
                // The width is the blade's length but never below MIN_WIDTH: a 1.2-block blade
                // gives 1.5, a 2.4-block one gives 2.4.
                width = Math.max(MIN_WIDTH, (float) axis.length());
                if (to > from) {
                    // The tip's travel across the window, divided by its clip time, is the sweep
                    // direction that CrescentSwingPlane combines with the blade axis and aim.
                    Vec3 motion = WeaponPathSample.sample(player, clip, to).tip()
                            .subtract(WeaponPathSample.sample(player, clip, from).tip()).scale(1.0 / (to - from));
                    swing = CrescentSwingPlane.resolve(axis, motion, aim, LEVEL_SWING);
                } else {
                    // An empty window, as in a clip whose total time is zero, leaves the crescent
                    // level.
                    swing = LEVEL_SWING;
                }
            } catch (RuntimeException unavailable) {
                // Any failure to sample the blade falls back to a level crescent of the narrowest
                // width, starting from the chest.
                start = WeaponPathSample.chest(player);
                swing = LEVEL_SWING;
                width = MIN_WIDTH;
            }
            SkillFx.flatHeavyArcFor(player.serverLevel(), player, school, start, aim, swing, width);
        });
    }
}

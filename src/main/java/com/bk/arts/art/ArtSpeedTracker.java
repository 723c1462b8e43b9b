/*
 * Returns the art binding for an entity and an animation object, or null. artBinding applies its
 * gates in order: the weapon-art activity is live, the patch's animation player is running, and
 * its real animation is the very object passed in. Then the main-hand stamp is redirected through
 * PortableArts and resolved to a skill by ArtCatalogue.
 */
package com.bk.arts.art;

import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Which art launched the attack an entity is playing, for ArtSpeedMixin's speed tuning. An attack
 * belongs to the art stamped on the main-hand weapon when it is the entity's running animation and
 * the weapon-art activity (set by every art playback) is live.
 */
public final class ArtSpeedTracker {
    /**
     * The art (namespaced skill id) behind the attack; clamp is false for a weapon's own move, which
     * keeps its native speed range and is only tuned.
     */
    public record Binding(String artId, boolean clamp) {}

    private ArtSpeedTracker() {}

    /** The binding of the art playing this animation on the entity, or null. */
    public static Binding artBinding(LivingEntity entity, Object animation) {
        if (entity == null || animation == null || !WeaponArtActivity.active(entity)) return null;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        AnimationPlayer player = patch == null || patch.getAnimator() == null
                ? null : patch.getAnimator().getPlayerFor(null);
        if (player == null || player.isEnd()) return null;
        AssetAccessor<? extends StaticAnimation> real = player.getRealAnimation();
        // This is a reference comparison, so an equal but distinct animation object does not
        // match.
        if (real == null || real.get() != animation) return null;
        String art = PortableArts.redirect(ArtStamp.get(entity.getMainHandItem()));
        Skill skill = art == null ? null : ArtCatalogue.skill(art);
        if (skill == null) return null;
        // clamp is the negation of isWeaponsOwnMove; an unknown art returns null before this
        // point.
        return new Binding(art, !ArtCatalogue.isWeaponsOwnMove(skill));
    }
}

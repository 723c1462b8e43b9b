package com.bk.arts.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Per-art trail color overrides.
 *
 * <p>Each art clip is mapped to its own RGB. Lookups by animation only shade clips whose
 * registry name lives in a namespace this addon owns, so other addons' animations never
 * inherit these colours.
 */
public final class TrailOverrides {
    private TrailOverrides() {
    }

    public static final float ALPHA = 0.25F;

    /**
     * The rgb array is handed to callers as stored.
     */
    private record Entry(AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, float[] rgb) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    /** Maps an art clip to its trail RGB, replacing an earlier entry for the same clip. */
    public static void register(AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                                float r, float g, float b) {
        Entry entry = new Entry(accessor, new float[]{r, g, b});
        // Replacing in place keeps the clip's original position, which colorFor uses as its
        // priority order.
        for (int i = 0; i < ENTRIES.size(); i++) {
            if (sameClip(ENTRIES.get(i).accessor(), accessor)) {
                ENTRIES.set(i, entry);
                return;
            }
        }
        ENTRIES.add(entry);
    }

    /**
     * Same clip means the same accessor or an equal registry name. A name that throws or is null
     * counts as different, so register appends a new entry.
     */
    private static boolean sameClip(AnimationManager.AnimationAccessor<?> a,
                                    AnimationManager.AnimationAccessor<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        try {
            ResourceLocation id = a.registryName();
            return id != null && id.equals(b.registryName());
        } catch (RuntimeException unavailable) {
            return false;
        }
    }

    /**
     * The RGB override for a swing, keyed by the registry name of the animation it plays.
     * Only animations in this addon's namespace are considered.
     */
    public static float[] colorForAnimation(AssetAccessor<? extends StaticAnimation> animation) {
        if (animation == null) {
            return null;
        }
        ResourceLocation id = animation.registryName();
        // Clips outside this addon's namespaces get no override, even if an entry would match.
        if (id == null || !ArtTrailScope.ownsNamespace(id.getNamespace())) {
            return null;
        }
        for (Entry entry : ENTRIES) {
            // Entries are checked in registration order and the first equal name wins.
            if (entry.accessor() != null && id.equals(entry.accessor().registryName())) {
                return entry.rgb();
            }
        }
        return null;
    }

    /** The RGB override for the first registered art clip the owner is currently playing. */
    public static float[] colorFor(EntityPatch<?> owner) {
        if (!(owner instanceof LivingEntityPatch<?> living) || ENTRIES.isEmpty()) {
            return null;
        }
        // In registration order, the first entry with a player that has not ended wins.
        for (Entry entry : ENTRIES) {
            try {
                Optional<AnimationPlayer> slot = living.getAnimator().getPlayer(entry.accessor());
                // A null Optional is treated like an empty one.
                AnimationPlayer player = slot == null ? null : slot.orElse(null);
                if (player == null || player.isEnd()) {
                    continue;
                }
                return entry.rgb();
            } catch (RuntimeException e) {
                // An entry whose player can't be resolved is skipped.
            }
        }
        return null;
    }
}

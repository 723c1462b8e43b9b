package com.bk.arts.client;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponSwingTrails;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Makes the trails of marked animations wear the held item's own trail look.
 *
 * <p>The timing, joint and hand of a trail stay as authored; the look (positions, colour, lifetime,
 * interpolation, texture and light) comes from the item renderer's trail, and may then be styled by
 * an optional {@code com.er.client.TrailBand} integration found by reflection.</p>
 */
public final class EquippedTrailFallback {

    /**
     * Animations whose trails take the equipped item's look. Weakly held, so an entry goes away with
     * its animation.
     */
    private static final Set<StaticAnimation> EQUIPPED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private EquippedTrailFallback() {}

    /**
     * The set is wrapped as synchronized, so marking from several threads does not corrupt it.
     */
    static void mark(StaticAnimation animation) {
        EQUIPPED.add(animation);
    }

    /** Removes an animation from the equipped-look set. */
    static void unmark(StaticAnimation animation) {
        EQUIPPED.remove(animation);
    }

    /** Copies the set look fields of {@code look} over the trail, keeping its timing, joint and hand. */
    static TrailInfo restoreLook(TrailInfo info, TrailInfo look) {
        // With no item look, the trail is returned unchanged.
        if (look == null) return info;
        TrailInfo.Builder builder = info.unpackAsBuilder();
        // Each look field is copied only when the look sets it; otherwise the authored value
        // stays.
        if (look.start() != null) builder.startPos(look.start());
        if (look.end() != null) builder.endPos(look.end());
        // Colour is taken only when all three channels are zero or more, so a partly set colour
        // never mixes with the authored one.
        if (look.rCol() >= 0 && look.gCol() >= 0 && look.bCol() >= 0) {
            builder.r(look.rCol()).g(look.gCol()).b(look.bCol());
        }
        // A lifetime or interpolation count of zero or less counts as unset.
        if (look.trailLifetime() > 0) builder.lifetime(look.trailLifetime());
        if (look.interpolateCount() > 0) builder.interpolations(look.interpolateCount());
        if (look.texturePath() != null) builder.texture(look.texturePath());
        if (look.blockLight() >= 0) builder.blockLight(look.blockLight());
        if (look.skyLight() >= 0) builder.skyLight(look.skyLight());
        return builder.create();
    }

    /**
     * Set before the lookup, so a missing class or method is looked up only once. Later calls then
     * return the trail unchanged because appearanceMethod stays null.
     */
    private static boolean appearanceProbed;
    /** The integration's styling method, looked up once; null when absent or after it failed. */
    private static Method appearanceMethod;
    /** Whether the found method is the five-argument {@code weaponArtTrail} rather than the two-argument
     *  {@code weaponArtAppearance}. */
    private static boolean equippedGeometry;

    private static TrailInfo elementalLook(TrailInfo info, LivingEntityPatch<?> patch,
            AssetAccessor<? extends StaticAnimation> accessor,
            InteractionHand hand, ItemStack stack) {
        String wake = VisualTrailProfiles.wakeKey(accessor.registryName().toString(),
                patch.getOriginal(), hand.name());
        if (!appearanceProbed) {
            appearanceProbed = true;
            try {
                Class<?> band = Class.forName("com.er.client.TrailBand");
                try {
                    // The five-argument method is preferred; the two-argument one is tried only
                    // when it is absent.
                    appearanceMethod = band.getMethod("weaponArtTrail",
                            TrailInfo.class, LivingEntityPatch.class, AssetAccessor.class,
                            ItemStack.class, String.class);
                    equippedGeometry = true;
                } catch (NoSuchMethodException notNewer) {
                    appearanceMethod = band.getMethod("weaponArtAppearance",
                            TrailInfo.class, String.class);
                }
            } catch (ClassNotFoundException | NoSuchMethodException preWeapon) {
                return info; // integration not installed
            } catch (LinkageError | RuntimeException tolerated) {
                BKWeaponArts.LOGGER.warn("Armaments trail appearance unavailable: {}",
                        tolerated.toString());
                return info;
            }
        }
        if (appearanceMethod == null) return info;
        try {
            Object result = equippedGeometry
                    ? appearanceMethod.invoke(null, info, patch, accessor, stack, wake)
                    : appearanceMethod.invoke(null, info, wake);
            // A result that is not a TrailInfo, including null, leaves the trail unchanged.
            return result instanceof TrailInfo styled ? styled : info;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException styleFailure) {
            // Reflection wraps the method's own exception, so it is unwrapped to log and judge the
            // real cause.
            Throwable cause = styleFailure instanceof InvocationTargetException invocation
                    ? invocation.getCause() : styleFailure;
            // Errors other than LinkageError are rethrown. Exceptions and linkage errors only turn
            // the integration off.
            if (cause instanceof Error fatal && !(fatal instanceof LinkageError)) throw fatal;
            // disable the integration after its first failure
            appearanceMethod = null;
            BKWeaponArts.LOGGER.warn("Armaments trail appearance unavailable: {}",
                    String.valueOf(cause));
            return info;
        }
    }

    /**
     * Returns the trail with its start extended where applicable and, for marked animations with a
     * held item, dressed in that item's look.
     */
    public static TrailInfo restore(TrailInfo info, LivingEntityPatch<?> patch,
            AssetAccessor<? extends StaticAnimation> accessor) {
        // Null inputs, or a patch with no entity, pass the trail through unchanged.
        if (info == null || patch == null || accessor == null || patch.getOriginal() == null) {
            return info;
        }
        if (!ArtTrailScope.owns(accessor, info)) {
            return info;
        }
        // The start is extended for every owned trail, before the equipped-look checks.
        TrailInfo caughtUp = ElementalTrailStartup.extend(info, patch, accessor);
        // A failure to resolve the animation counts as unmarked, and the extended trail is still
        // returned.
        try {
            if (!EQUIPPED.contains(accessor.get())) {
                return caughtUp;
            }
        } catch (RuntimeException | LinkageError ignored) {
            return caughtUp;
        }
        if (ClientEngine.getInstance() == null) {
            return caughtUp;
        }
        InteractionHand hand = caughtUp.hand() == null ? InteractionHand.MAIN_HAND : caughtUp.hand();
        // In mirror mode the main-hand trail follows the item in the off hand.
        if (patch.isMirrorMode() && hand == InteractionHand.MAIN_HAND) {
            hand = InteractionHand.OFF_HAND;
        }
        ItemStack stack = WeaponSwingTrails.held(patch.getOriginal(), accessor.registryName().toString(),
                hand.name());
        // With nothing held, the trail keeps its extended timing but gets no item look.
        if (stack.isEmpty()) return caughtUp;

        RenderItemBase itemRenderer = RenderEngine.getInstance().getItemRenderer(stack);
        // Without an item renderer the item look is skipped, but the integration styling still
        // runs.
        TrailInfo restored = itemRenderer == null ? caughtUp : restoreLook(caughtUp, itemRenderer.trailInfo());
        // Integration styling runs last, so it overrides the item look.
        return elementalLook(restored, patch, accessor, hand, stack);
    }
}

/*
 * Checks the trail colour registry, using fake clips and fake owners whose animators report each
 * clip as playing, ended, throwing or absent. The first test shows that only the mod's own
 * namespace is coloured and that registering the same clip again replaces its colour but keeps its
 * place in the order. The second test shows that the owner lookup returns the colour of the first
 * registered clip that is really running.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.*;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

class TrailOverridesTest {
    /**
     * Only the registry name matters to the code under test. The animation is null and the id is
     * 0.
     */
    private record Clip(ResourceLocation registryName) implements AnimationManager.AnimationAccessor<StaticAnimation> {
        @Override public StaticAnimation get() { return null; }
        @Override public int id() { return 0; }
    }

    private static Clip clip(String namespace, String path) { return new Clip(ResourceLocation.fromNamespaceAndPath(namespace, path)); }

    /** An owner whose animator answers per clip path: "live", "ended" or "throw"; others are not playing. */
    private static LivingEntityPatch<?> owner(Map<String, String> states) {
        return new LivingEntityPatch<>(null) {
            @Override public Animator getAnimator() {
                return new Animator(this) {
                    @Override public Optional<AnimationPlayer> getPlayer(AssetAccessor<? extends DynamicAnimation> a) {
                        // A path that is not in the map gives an empty string, and so an empty
                        // Optional. "ended" gives a player with no animation set.
                        String state = states.getOrDefault(a.registryName().getPath(), "");
                        if (state.equals("throw")) throw new IllegalStateException();
                        AnimationPlayer player = new AnimationPlayer();
                        if (state.equals("live")) player.setPlayAnimation(a);
                        return state.isEmpty() ? Optional.empty() : Optional.of(player);
                    }
                };
            }
        };
    }

    @Test
    void colorForAnimationOnlyInOwnedNamespaceAndReplacementKeepsPriority() {
        TrailOverrides.register(clip("bks_weapon_arts", "first"), 1, 0, 0);
        TrailOverrides.register(clip("bks_weapon_arts", "second"), 0, 1, 0);
        // This registers first a second time, after second. The test expects the new colour to
        // replace the old one while first keeps its place ahead of second.
        TrailOverrides.register(clip("bks_weapon_arts", "first"), 0, 0, 1);
        // A clip from another namespace is registered too, but its colour lookup must give null.
        TrailOverrides.register(clip("other", "foreign"), 1, 1, 1);
        assertArrayEquals(new float[]{0, 0, 1}, TrailOverrides.colorForAnimation(clip("bks_weapon_arts", "first")));
        assertNull(TrailOverrides.colorForAnimation(clip("other", "foreign")));
        // Both clips are running, so the colour must come from first, because it was registered
        // earlier.
        assertArrayEquals(new float[]{0, 0, 1}, TrailOverrides.colorFor(owner(Map.of("first", "live", "second", "live"))));
    }

    @Test
    void colorForPicksFirstRunningEntrySkippingEndedAndUnresolved() {
        // Each clip's red channel is the length of its path: broken is 6, ended is 5 and live is
        // 4.
        for (String path : new String[]{"broken", "ended", "live"}) TrailOverrides.register(clip("bks_weapon_arts", path), path.length(), 0, 0);
        // A red value of 4 proves that the lookup went past the throwing clip and the ended clip
        // to reach the live one.
        assertArrayEquals(new float[]{4, 0, 0}, TrailOverrides.colorFor(owner(Map.of("broken", "throw", "ended", "ended", "live", "live"))));
        // When no registered clip is running, the lookup gives null.
        assertNull(TrailOverrides.colorFor(owner(Map.of("ended", "ended"))));
    }
}

/*
 * Each client tick works out a spectral-blade stage for every player from the Epic Fight animation
 * they are playing. It stores the stage by entity id and reports it to ConjuredBladeAudio between
 * beginFrame and endFrame. spectralFor turns that stage into a cached greatsword stack whose
 * BLADE_SIZE component feeds the item property registered by registerProperties. HELD counts the
 * ticks a player has spent in the Piercer charge.
 */
package com.bk.arts.client;

import com.bk.arts.art.ConjuredBladeProfiles;
import com.bk.arts.art.WeaponSkillAnimations;
import com.bk.arts.portable.BkWeaponSkills;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class PiercerBlade {
    public static final ResourceLocation BLADE_SIZE = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "blade_size");

    /**
     * The map is replaced whole at the end of each tick rather than changed in place, so
     * spectralFor always reads one complete tick's result.
     */
    private static Map<Integer, Integer> stages = new HashMap<>();
    private static final Map<Integer, Integer> HELD = new HashMap<>();
    /**
     * One shared stack per clamped size from 0 to 4, created on first use; every caller receives
     * the same instance for a given size.
     */
    private static final ItemStack[] STACKS = new ItemStack[5];

    private PiercerBlade() {}

    public static ItemStack spectralFor(LivingEntityPatch<?> patch) {
        if (patch == null || patch.getOriginal() == null) return ItemStack.EMPTY;
        // A player with no qualifying animation this tick has no entry, so the result is EMPTY.
        Integer size = stages.get(patch.getOriginal().getId());
        return size == null ? ItemStack.EMPTY : stack(size);
    }

    public static void registerProperties() {
        // A stack without the component reads as size 0.
        ItemPropertyFunction amount = (stack, level, entity, seed)
                -> stack.getOrDefault(ArtDataComponents.BLADE_SIZE.get(), 0);
        ItemProperties.register(ArtItems.SPECTRAL_GREATSWORD.get(), BLADE_SIZE, amount);
    }

    private static ItemStack stack(int size) {
        // Clamps out-of-range sizes, so 7 becomes 4 and -1 becomes 0.
        int clamped = Math.max(0, Math.min(4, size));
        if (STACKS[clamped] == null) {
            ItemStack stack = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
            stack.set(ArtDataComponents.BLADE_SIZE.get(), clamped);
            STACKS[clamped] = stack;
        }
        return STACKS[clamped];
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaving the world clears the audio and both maps, so no stale stage or hold count
        // survives into the next world.
        if (minecraft.level == null) {
            ConjuredBladeAudio.clear();
            if (!stages.isEmpty() || !HELD.isEmpty()) { stages = new HashMap<>(); HELD.clear(); }
            return;
        }
        // While paused, the previous tick's stages and hold counts stay in place.
        if (minecraft.isPaused()) return;
        ConjuredBladeAudio.beginFrame();
        Map<Integer, Integer> next = new HashMap<>();
        for (Player player : minecraft.level.players()) {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch == null) continue;
            AnimationPlayer animation = patch.getAnimator().getPlayerFor(null);
            if (animation == null || animation.isEnd()) continue;
            AssetAccessor<? extends StaticAnimation> playing = animation.getRealAnimation();
            int id = player.getId();
            // Without a registry name no profile lookup is possible, so only the Piercer charge
            // and release checks can give a stage.
            if (playing == null || playing.get() == null || playing.get().getRegistryName() == null) {
                // Without a named clip only the Piercer charge and release checks apply
                if (playing != null && playing.equals(WeaponSkillAnimations.PIERCER_CHARGE)) {
                    // Counts consecutive charging ticks; at 20 ticks per second, held / 20.0 gives
                    // seconds, so 30 ticks reports 1.5 seconds.
                    int held = HELD.merge(id, 1, Integer::sum);
                    next.put(id, BkWeaponSkills.piercerStage(held));
                    ConjuredBladeAudio.show(player, "",
                            BkWeaponSkills.piercerStage(held), held / 20.0D);
                    continue;
                }
                // A negative result means the animation is not a Piercer release, and the player
                // gets no stage.
                int release = WeaponSkillAnimations.piercerStageOf(playing);
                if (release >= 0) {
                    next.put(id, release);
                    ConjuredBladeAudio.show(player, "",
                            release, animation.getElapsedTime());
                }
                continue;
            }
            double clipTime = animation.getElapsedTime();
            // During a link (transition) animation, the elapsed time is mapped onto the next
            // clip's timeline. For example, next start 0.3, total 0.2 and elapsed 0.05 gives 0.3 -
            // 0.15 = 0.15; the max keeps the remaining time from going negative, so an overrun
            // lands exactly on the next start.
            if (animation.getAnimation().get() instanceof LinkAnimation link)
                clipTime = link.getNextStartTime() - Math.max(0.0F, link.getTotalTime() - animation.getElapsedTime());
            // A profile stage takes priority over the charge and release checks below.
            int stage = ConjuredBladeProfiles.stage(playing.get().getRegistryName().toString(), clipTime);
            if (stage >= 0) {
                next.put(id, stage);
                ConjuredBladeAudio.show(player, playing.get().getRegistryName().toString(), stage, clipTime);
                continue;
            }
            if (playing.equals(WeaponSkillAnimations.PIERCER_CHARGE)) {
                int held = HELD.merge(id, 1, Integer::sum);
                next.put(id, BkWeaponSkills.piercerStage(held));
                ConjuredBladeAudio.show(player, playing.get().getRegistryName().toString(),
                        BkWeaponSkills.piercerStage(held), held / 20.0D);
                continue;
            }
            int release = WeaponSkillAnimations.piercerStageOf(playing);
            if (release >= 0) {
                next.put(id, release);
                ConjuredBladeAudio.show(player, playing.get().getRegistryName().toString(),
                        release, animation.getElapsedTime());
            }
        }
        // Players without a stage this tick lose their hold count, so a new charge counts up again
        // from 1.
        HELD.keySet().retainAll(next.keySet());
        stages = next;
        ConjuredBladeAudio.endFrame();
    }
}

/*
 * Grants timed damage reduction and poise to an entity after it casts a listed clip. cast records
 * one entry per entity and clip, stamped with the level's game time; entries prunes dead or
 * expired ones on every read and returns a snapshot. The damage handler applies each live entry's
 * reduction in turn, and an optional hook into the poise addon sums their poise. All state sits in
 * one static weak map that is emptied when the server stops.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "bks_weapon_arts")
public final class ArtTimedProtection {
    private ArtTimedProtection() {}
    private record Entry(ArtProtectionSpec spec, ServerLevel world, long started) {}
    /**
     * Weak keys let entities that are no longer referenced elsewhere drop out; each inner map
     * holds one entry per clip, so recasting a clip restarts its timer instead of stacking it.
     */
    private static final Map<LivingEntity, Map<String, Entry>> ACTIVE = new WeakHashMap<>();
    private static boolean registered;

    public static void register() {
        // Runs once; cast calls it on the first non-preview cast.
        if (registered) return; registered = true;
        try {
            ClassLoader loader = ArtTimedProtection.class.getClassLoader();
            Class<?> api = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses",false,loader);
            Class<?> bonus = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses$Bonus",false,loader);
            Constructor<?> ctor = bonus.getConstructor(double.class,boolean.class);
            /* Poise bonus is the summed poise of every live protection on the actor; none when zero. */
            Function<LivingEntity, Object> hyper = actor -> {
                double points=entries(actor).stream().mapToDouble(e->e.spec.poise()).sum();
                if(points<=0) return null;
                try { return ctor.newInstance(points,false); } catch(ReflectiveOperationException e){ throw new IllegalStateException(e); }
            };
            api.getMethod("registerExactContext", ResourceLocation.class, Function.class)
               .invoke(null, ResourceLocation.fromNamespaceAndPath("bks_weapon_arts","timed_art_protection"), hyper);
        } catch(ClassNotFoundException ignored) {
            /* Without the addon there is no poise mechanic to hook into. */
        } catch(ReflectiveOperationException | LinkageError e){
            BKWeaponArts.LOGGER.warn("Timed art poise requires the exact-context Poise API", e);
        }
    }
    private static List<Entry> entries(LivingEntity actor) {
        // Client-side entities never carry protection, so only server-side reads find entries.
        if (actor == null || actor.level().isClientSide()) return List.of();
        Map<String,Entry> all = ACTIVE.get(actor); if (all==null) return List.of();
        // An entry ends when the actor dies or is removed, is no longer in the level it cast in,
        // or its window has passed by that level's game time.
        all.values().removeIf(e -> !actor.isAlive() || actor.isRemoved() || actor.level()!=e.world || !e.spec.alive(e.started,e.world.getGameTime()));
        if (all.isEmpty()) { ACTIVE.remove(actor); return List.of(); }
        return List.copyOf(all.values()); // snapshot, so callers never iterate the live map
    }
    public static boolean cast(ServerLevel world, LivingEntity actor, String clip, boolean preview) {
        ArtProtectionSpec spec=ArtProtectionSpec.forClip(clip); if(spec==null) return false;
        // A preview still confirms the clip is listed and plays the sound, but records nothing.
        if(!preview){register();ACTIVE.computeIfAbsent(actor,a->new HashMap<>()).put(clip,new Entry(spec,world,world.getGameTime()));}
        ResourceLocation id=ResourceLocation.fromNamespaceAndPath("epicfight","skill.endurance");
        // The sound plays only when that sound event is registered, and the cast returns true
        // either way.
        if(BuiltInRegistries.SOUND_EVENT.containsKey(id))world.playSound(null,actor.blockPosition(),BuiltInRegistries.SOUND_EVENT.get(id),SoundSource.PLAYERS,1,1); return true;
    }
    @SubscribeEvent(priority=EventPriority.LOW)
    public static void onDamage(LivingIncomingDamageEvent event){
        // Damage that bypasses resistance is left untouched.
        if(event.getSource().is(DamageTypeTags.BYPASSES_RESISTANCE))return;
        // Reductions compound: live entries of .25 and .40 turn 10 damage into 10 × .75 × .60 =
        // 4.5.
        double amount=event.getAmount(); for(Entry e:entries(event.getEntity()))amount=e.spec.damage(amount); event.setAmount((float)amount);
    }
    /**
     * Clearing here keeps entries from one server session out of the next.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event){ACTIVE.clear();}
}

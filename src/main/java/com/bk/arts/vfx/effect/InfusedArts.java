package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.DamageBonusLink;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/**
 * Infused-strike rules for attackers carrying an Element.
 *
 * <p>A strike is <b>infused</b> when the attacker has an Element and either the animation is one of this mod's
 * clips (not trail-only, and with independent damage when it is a roster clip), or a recent {@link #mark} window
 * is still open and its animation was not cancelled.
 *
 * <p>Infused Epic Fight strikes deal {@link #STEEL_SHARE} of their damage; strikes without an Element that count
 * as plain skills get a damage bonus instead.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class InfusedArts {

    /** Damage multiplier for infused strikes. */
    public static final float STEEL_SHARE = 0.5F;

    /** Spell share multipliers applied to the attacker's attack damage. */
    public static final float SPELL_GAIN = 1.5F;
    /**
     * BEAM morphs scale attack damage by 2.0 and every other type by 1.5; with attack 10, a beam
     * deals 20 and a path deals 15.
     */
    public static final float BEAM_GAIN = 2.0F;

    /** Poise multiplier on every infused strike. */
    public static final double STEEL_POISE = 0.7;

    public static final float PLAIN_GAIN = 1.2F;

    /** Length of the infused window opened by {@link #mark}, in ticks. */
    private static final int WINDOW_TICKS = 50;

    /**
     * The owner reference lets the tick read the owner's own level clock, and the token lets a
     * cancelled animation close the window before it times out.
     */
    private record Window(LivingEntity owner, long until, AnimationRelease.Token source) {}
    private static final Map<UUID, Window> WINDOW = new ConcurrentHashMap<>();

    private InfusedArts() {}

    /** Opens the short infused window for the caster (server side only). */
    public static void mark(LivingEntity caster) {
        if (caster == null || caster.level().isClientSide()) return;
        // Marking again replaces the earlier window, so the window always runs WINDOW_TICKS from
        // the latest mark.
        WINDOW.put(caster.getUUID(), new Window(caster, caster.level().getGameTime() + WINDOW_TICKS,
                AnimationRelease.capture(caster)));
    }

    @SubscribeEvent public static void onServerTick(ServerTickEvent.Post event) {
        if (WINDOW.isEmpty()) return;
        // ConcurrentHashMap allows removal while iterating. The two-argument remove drops the
        // entry only if it is still this window, so a mark made meanwhile survives.
        WINDOW.forEach((id, window) -> {
            // The window stays open while game time is at most `until`. Marked at tick 1000, it
            // still counts at 1050 and closes at 1051.
            if (window.owner().level().getGameTime() > window.until() || window.source().cancelledSnapshot()) {
                WINDOW.remove(id, window);
            }
        });
    }

    @SubscribeEvent public static void onServerStopped(ServerStoppedEvent event) {
        // Windows hold entity references, so they are cleared rather than carried into the next
        // server run.
        WINDOW.clear();
    }

    /** True when this attacker's current strike uses the infused rules described above. */
    public static boolean infused(LivingEntity attacker, DynamicAnimation animation) {
        if (attacker == null || Element.of(attacker) == Element.NONE) return false;
        if (animation != null) {
            ResourceLocation id = animation.getRegistryName();
            // This mod's own clips count as infused without a window, but only for an attacker
            // with an Element.
            if (id != null && "bks_weapon_arts".equals(id.getNamespace())) {
                String path = id.getPath();
                if (Morphs.trailOnlyAnimation(path)) return false;
                // The clip name is the last path segment, so "a/b/c" gives "c". With no slash,
                // lastIndexOf returns -1 and the whole path is used.
                String clip = path.substring(path.lastIndexOf('/') + 1);
                if (RosterAnimations.timeline().clip(clip) != null) {
                    return RosterEffectBindings.hasIndependentDamage(clip, attacker);
                }
                return true;
            }
        }
        Window window = WINDOW.get(attacker.getUUID());
        if (window == null) return false;
        // A different entity object with the same UUID does not inherit the window. A stale entry
        // is dropped when it is read, not only on the tick sweep.
        if (window.owner() != attacker || attacker.level().getGameTime() > window.until()
                || window.source().cancelledSnapshot()) {
            WINDOW.remove(attacker.getUUID(), window);
            return false;
        }
        return true;
    }

    /** True for an Element-less attacker whose animation counts as a plain skill. */
    public static boolean plainSkill(LivingEntity attacker, DynamicAnimation animation) {
        // This requires Element.NONE, so a strike is never both infused and a plain skill.
        if (attacker == null || animation == null || Element.of(attacker) != Element.NONE) return false;
        var id = animation.getRegistryName();
        if (id == null) return false;
        return ArtDamageScope.plainSkill(id.getNamespace(), id.getPath());
    }

    /** The Element spell's damage for a morph skill, scaled from the attacker's attack damage. */
    public static float spellShare(float attack, Morphs.Type type) {
        return attack * (type == Morphs.Type.BEAM ? BEAM_GAIN : SPELL_GAIN);
    }

    /** The strike's poise multiplier. */
    public static double steelPoise(LivingEntity caster, DynamicAnimation animation) {
        return infused(caster, animation) ? STEEL_POISE : 1.0;
    }

    /**
     * HIGH priority means normal-priority listeners see the already scaled amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Epic Fight strikes carry their animation in the damage source.
        if (!(event.getSource() instanceof EpicFightDamageSource source) || !(source.getEntity() instanceof LivingEntity attacker)) return;
        AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor = source.getAnimation();
        DynamicAnimation animation = accessor == null ? null : accessor.get();
        // An infused strike for 8 lands for 4.
        if (infused(attacker, animation)) event.setAmount(event.getAmount() * STEEL_SHARE);
        else if (plainSkill(attacker, animation))
            event.setAmount(DamageBonusLink.apply(event, event.getAmount(), 1, 0.2F));
    }
}

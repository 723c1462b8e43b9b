package com.bk.arts.portable;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.CrucibleAnimations;
import com.bk.arts.art.StompTracker;
import com.bk.arts.art.WeaponArtActivity;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.ElementalArts;
import com.bk.arts.vfx.effect.InfusedArts;
import com.bk.arts.vfx.effect.Morphs;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The ashes of war ported from Armaments as portable skills: the stomp, Way of the Crucible and
 * Colossus Slayer (the built-in arts, stampable as skills under this mod's namespace) and the
 * Vortex, a charged sweep. Also the stomp's hosted payloads: an art or a spell may hand the stomp
 * a payload at its brace, which the follow-up throws instead of the plain stomp morph; and the
 * morph casts themselves, the element of the weapon sent out at a clip's contact.
 */
public final class PortableErArts {
    /** The icon of portable arts that have no picture of their own. */
    public static final ResourceLocation BLANK_ICON =
            ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MOD_ID, "textures/gui/skills/blank.png");

    /** A ported ash: its bare id and the school its scroll is drawn in. */
    public record Art(String id, String school) {}

    private static final List<Art> ARTS = List.of(
            new Art("stomp", "evocation"),
            new Art("way_of_crucible", "fire"),
            new Art("colossus_slayer", "evocation"),
            new Art("vortex", "ender"));

    /** The roster art whose brace hosts a wave of cinders; its id is also its payload. */
    private static final String WAVE_OF_CINDERS = "stomp_wave_of_cinders";
    private static final String COLOSSUS_SLAYER_CLIP = "er_animations:biped/greatsword/greatsword_colossus_slayer";
    /** Ticks a payload waits for the brace to open the follow-up window before it lapses. */
    private static final int HOST_GRACE_TICKS = 3;
    /** The Vortex gathers for two seconds; a charge still held after five sweeps by itself. */
    private static final int VORTEX_FULL_TICKS = 40;
    private static final int VORTEX_AUTO_RELEASE_TICKS = 100;
    /** Share of the caster's attack a Vortex crescent carries: half at once, all when full. */
    private static final float VORTEX_MIN_SHARE = 0.5F;

    private record Pending(String payload, long since) {}

    /** A Vortex being gathered: when it began and the slot that holds it active. */
    private record Charge(long started, Skill skill) {}

    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, Charge> CHARGES = new ConcurrentHashMap<>();

    private PortableErArts() {}

    public static List<Art> allArts() {
        return ARTS;
    }

    static boolean ported(String id) {
        for (Art art : ARTS) if (art.id().equals(id)) return true;
        return false;
    }

    public static void registerEvents() {
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, PortableErArts::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, PortableErArts::onLoggedOut);
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, PortableErArts::onServerStopped);
    }

    /** The Vortex is a held skill, so Epic Fight sees it active until the key is let go. */
    static void build(PortableArts.Worker worker) {
        for (Art art : ARTS) {
            Consumer<ServerPlayerPatch> cast = switch (art.id()) {
                case "stomp" -> patch -> WeaponArts.beginStomp(patch.getOriginal());
                case "way_of_crucible" -> PortableErArts::crucible;
                case "colossus_slayer" -> PortableErArts::colossusSlayer;
                case "vortex" -> PortableErArts::gatherVortex;
                default -> throw new IllegalStateException("No cast for ported art " + art.id());
            };
            boolean held = art.id().equals("vortex");
            worker.build(art.id(), builder -> new PortableArtSkill(builder, cast, BLANK_ICON), builder -> {
                builder.setResource(Skill.Resource.COOLDOWN);
                builder.setActivateType(held ? Skill.ActivateType.HELD : Skill.ActivateType.ONE_SHOT);
            });
        }
    }

    /** The ported Crucible: the rush while its window is open, else the free downward blow. */
    private static void crucible(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        if (WeaponArts.crucibleFollowUpOpen(player)) WeaponArts.crucibleFollowUp(patch, player);
        else WeaponArts.castCrucibleStrike(patch);
    }

    /** Armaments' own clip; without Armaments there is nothing to play. */
    private static void colossusSlayer(ServerPlayerPatch patch) {
        var clip = AnimationManager.byKey(COLOSSUS_SLAYER_CLIP);
        if (clip != null) WeaponArtActivity.play(patch, clip, 0.0F);
    }

    /**
     * Wave of Cinders: a grounded press braces the stomp and hosts the wave, which the follow-up
     * press (WeaponArts' open-stomp branch) throws.
     */
    public static void castApprovedStomp(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        if (!player.onGround() || ArtAnimations.STOMP_BRACE == null) return;
        WeaponArtActivity.play(patch, ArtAnimations.STOMP_BRACE, 0.0F);
        hostStomp(player, WAVE_OF_CINDERS);
    }

    /**
     * Hands the player's stomp a payload for its follow-up: an art id, or the school of a spell
     * cast into the brace. A later payload replaces an earlier one.
     */
    public static void hostStomp(ServerPlayer player, String payload) {
        if (player == null || payload == null || payload.isBlank()) return;
        PENDING.put(player.getUUID(), new Pending(payload, player.serverLevel().getGameTime()));
    }

    public static boolean hasPendingStomp(UUID player) {
        return PENDING.containsKey(player);
    }

    public static String takePendingStomp(UUID player) {
        Pending pending = PENDING.remove(player);
        return pending == null ? null : pending.payload();
    }

    public static void clearPendingStomp(UUID player) {
        PENDING.remove(player);
    }

    /**
     * Throws a hosted payload at the stomp's contact: the wave of cinders rolls a fire path from
     * the caster's feet; a spell school bursts the stomp in that school's element (the weapon's
     * own element when the school has none).
     */
    public static void throwStompPayload(ServerPlayerPatch patch, String payload) {
        ServerPlayer player = patch.getOriginal();
        ServerLevel level = player.serverLevel();
        int contact = contactTicks(ArtAnimations.STOMP_ATTACK, 15);
        if (WAVE_OF_CINDERS.equals(payload)) {
            ArtSequencer.run(player, contact, () -> ElementalArts.path(level, player, ArtOrigin.ground(player),
                    Element.FIRE, InfusedArts.spellShare(attack(player), Morphs.Type.PATH)));
            return;
        }
        Element hosted = elementOf(payload);
        ArtSequencer.run(player, contact, () -> ElementalArts.castSelected(level, player, ArtOrigin.ground(player),
                attack(player), Morphs.Skill.STOMP, 0.0F, hosted == Element.NONE ? Element.of(player) : hosted));
    }

    /** Spell schools (Iron's ids) and element names to the element they burst in. */
    private static Element elementOf(String payload) {
        return switch (payload.toLowerCase(Locale.ROOT)) {
            case "nature" -> Element.POISON;
            case "eldritch" -> Element.DARK;
            case "ender" -> Element.MAGIC;
            case "evocation" -> Element.GLINT;
            default -> Element.byReforge(payload);
        };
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
            if (!player.isAlive() || player.level() != level) return;
            Vec3 forward = WeaponDirection.bodyForward(player);
            Vec3 origin = ArtOrigin.ground(player).add(forward.x * ahead, up, forward.z * ahead);
            ElementalArts.castSelected(level, player, origin, attack(player) * share, skill, roll, Element.of(player));
        });
    }

    /** Starts gathering the Vortex in the stance pose. */
    private static void gatherVortex(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        SkillContainer slot = holdingVortex(patch);
        if (CHARGES.containsKey(player.getUUID()) || slot == null || ArtAnimations.STANCE_HOLD == null) return;
        WeaponArtActivity.play(patch, ArtAnimations.STANCE_HOLD, 0.0F);
        CHARGES.put(player.getUUID(), new Charge(player.serverLevel().getGameTime(), slot.getSkill()));
    }

    /** The container whose held skill is a ported Vortex, or null. */
    private static SkillContainer holdingVortex(ServerPlayerPatch patch) {
        SkillContainer holding = patch.getHoldingSkill();
        return holding != null && holding.getSkill() != null && holding.getSkill().getRegistryName() != null
                && "bks_weapon_arts:vortex".equals(holding.getSkill().getRegistryName().toString()) ? holding : null;
    }

    /** Lets go of a gathered Vortex: true when there was one to release. */
    public static boolean releaseCharge(ServerPlayerPatch patch, ServerPlayer player) {
        Charge charge = CHARGES.remove(player.getUUID());
        if (charge == null) return false;
        sweep(patch, charge, (int) (player.serverLevel().getGameTime() - charge.started()));
        return true;
    }

    /** The sweep: the Crucible's rush, and a crescent of the element growing with the charge. */
    private static void sweep(ServerPlayerPatch patch, Charge charge, int heldTicks) {
        end(patch, charge);
        var rush = CrucibleAnimations.CRUCIBLE_RUSH;
        if (rush == null) return;
        WeaponArtActivity.play(patch, rush, 0.0F);
        float gathered = Math.min(1.0F, heldTicks / (float) VORTEX_FULL_TICKS);
        morphAt(patch, Morphs.Skill.VACUUM_SLASH, contactTicks(rush, 10),
                VORTEX_MIN_SHARE + (1.0F - VORTEX_MIN_SHARE) * gathered, 0.0F, 0.0D, 0.0D);
    }

    /** Ends the held activation of the Vortex's slot, if it is still active. */
    private static void end(ServerPlayerPatch patch, Charge charge) {
        SkillContainer slot = patch.getSkill(charge.skill());
        if (slot != null && slot.isActivated()) charge.skill().cancelOnServer(slot, null);
    }

    private static int contactTicks(AnimationManager.AnimationAccessor<? extends StaticAnimation> clip, int fallback) {
        if (clip == null || !(clip.get() instanceof AttackAnimation attack) || attack.phases.length == 0) return fallback;
        return (int) Math.ceil(attack.phases[0].contact * 20.0F);
    }

    private static float attack(ServerPlayer player) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        return attack == null ? 0.0F : (float) attack.getValue();
    }

    /**
     * A payload lapses once its stomp has no open follow-up (after the brace had its first ticks to
     * open one). A Vortex ends with its pose: cut, it is dropped; held past the limit, it sweeps.
     */
    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        long now = player.serverLevel().getGameTime();
        Pending pending = PENDING.get(id);
        if (pending != null && now - pending.since() > HOST_GRACE_TICKS && !StompTracker.canFollowUp(player)) {
            PENDING.remove(id, pending);
        }
        Charge charge = CHARGES.get(id);
        if (charge == null) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) {
            CHARGES.remove(id);
        } else if (!player.isAlive() || now - charge.started() > HOST_GRACE_TICKS && !gathering(patch)) {
            CHARGES.remove(id);
            end(patch, charge);
        } else if (now - charge.started() >= VORTEX_AUTO_RELEASE_TICKS) {
            CHARGES.remove(id);
            sweep(patch, charge, (int) (now - charge.started()));
        }
    }

    private static boolean gathering(ServerPlayerPatch patch) {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        AssetAccessor<? extends StaticAnimation> real = player == null || player.isEnd() ? null : player.getRealAnimation();
        return real != null && ArtAnimations.STANCE_HOLD != null && real.get() == ArtAnimations.STANCE_HOLD.get();
    }

    private static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() == null) return;
        PENDING.remove(event.getEntity().getUUID());
        CHARGES.remove(event.getEntity().getUUID());
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        PENDING.clear();
        CHARGES.clear();
    }
}

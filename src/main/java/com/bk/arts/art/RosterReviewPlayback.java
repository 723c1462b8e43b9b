/*
 * Registers an operator command that plays one roster stage's clip on the calling player, and
 * tracks one review per player. play resolves the stage and its animation, requires an Epic Fight
 * patch and a held blade, starts the clip, and only then records the review. Roster clip end
 * events call animationEnded, which reports the elapsed ticks and whether the clip finished or was
 * cut off. Logout and server stop drop the open reviews.
 */
package com.bk.arts.art;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Full roster review: {@code /bkartroster play <art> <stage>} plays one stage's clip on the player
 * as the art would (weapon contact, clip events and selected effects with damage), without a
 * stamp, cost or input graph. The clip's end event reports back how the playback finished.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class RosterReviewPlayback {
    /** A playback in progress: the clip and the game tick it started on. */
    private record Review(String clip, long started) {}

    /**
     * At most one review per player; starting another replaces the record.
     */
    private static final Map<UUID, Review> REVIEWS = new ConcurrentHashMap<>();

    private RosterReviewPlayback() {}

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Permission level 2 restricts the command to operators. Both arguments are single words,
        // and arts are suggested from the roster timeline.
        event.getDispatcher().register(Commands.literal("bkartroster")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("play")
                        .then(Commands.argument("art", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        RosterAnimations.timeline().arts().keySet(), builder))
                                .then(Commands.argument("stage", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Stage suggestions depend on the art already typed;
                                            // an unknown art suggests nothing.
                                            var art = RosterAnimations.timeline().art(
                                                    StringArgumentType.getString(context, "art"));
                                            return SharedSuggestionProvider.suggest(art == null
                                                    ? List.<String>of() : art.stages().keySet(), builder);
                                        })
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            String art = StringArgumentType.getString(context, "art");
                                            String stage = StringArgumentType.getString(context, "stage");
                                            // A null result means the clip started. The success
                                            // message can therefore look the stage up again
                                            // without a null check.
                                            String failure = play(player, art, stage);
                                            if (failure != null) {
                                                context.getSource().sendFailure(Component.literal(failure));
                                                // Brigadier treats 0 as a failed run and 1 as a
                                                // success.
                                                return 0;
                                            }
                                            context.getSource().sendSuccess(() -> Component.literal("Reviewing "
                                                    + art + " " + stage + ": "
                                                    + RosterAnimations.timeline().stage(art, stage).id()), false);
                                            return 1;
                                        })))));
    }

    /** Starts the review; returns why it cannot, or null. */
    private static String play(ServerPlayer player, String art, String stage) {
        // Checks run from cheapest to costliest, and each failure returns its own message without
        // touching the player.
        RosterTimeline.Clip clip = RosterAnimations.timeline().stage(art, stage);
        if (clip == null) return "Unknown roster stage: " + art + " " + stage;
        AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor = RosterAnimations.byName(clip.id());
        if (accessor == null) return "Roster clip not registered: " + clip.id();
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) return "No Epic Fight data on " + player.getName().getString();
        // The clips' effects sample the held blade (WeaponPathSample), which throws without one.
        try {
            // Called only to trigger its IllegalStateException when no blade is held; the returned
            // tip is discarded.
            com.bk.arts.vfx.effect.WeaponDirection.verifiedTip(patch, net.minecraft.world.InteractionHand.MAIN_HAND);
        } catch (IllegalStateException noBlade) {
            return "Hold a weapon to review a roster art: " + noBlade.getMessage();
        }
        // Recorded after the start: starting the clip ends the one playing, and that end event
        // closes an earlier review (even of the same clip) rather than this one.
        WeaponArtActivity.play(patch, accessor, 0.0F);
        REVIEWS.put(player.getUUID(), new Review(clip.id(), player.serverLevel().getGameTime()));
        return null;
    }

    /** Called from every roster clip's end event; closes the player's review of that clip. */
    public static void animationEnded(String clipId, LivingEntityPatch<?> patch, boolean ended) {
        // Non-player performers and client-side patches are ignored.
        if (patch == null || !(patch.getOriginal() instanceof ServerPlayer player)) return;
        Review review = REVIEWS.get(player.getUUID());
        // The review must be for this clip, and the conditional remove lets only one end event
        // close it and send the message.
        if (review == null || !review.clip().equals(clipId) || !REVIEWS.remove(player.getUUID(), review)) return;
        // A review started on tick 1000 and ended on tick 1042 reports 42 ticks.
        long ticks = player.serverLevel().getGameTime() - review.started();
        player.displayClientMessage(Component.literal("Review of " + clipId
                + (ended ? " finished" : " interrupted") + " after " + ticks + " ticks."), false);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The record would otherwise outlive the player, and an end event for the same UUID after
        // relogging could match it.
        if (event.getEntity() != null) REVIEWS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        REVIEWS.clear();
    }
}

/*
 * Draws the client player's mana as a horizontal bar in a GUI layer stacked just above the vanilla
 * food layer. onRegisterOverlays must be hooked to the layer registration event; after that,
 * render runs every frame. Each frame it reads the synced maximum and current mana from
 * ArtsManaStore and paints four fills in order: frame, empty track, filled part and a one-pixel
 * highlight, each painted over the one before.
 */
package com.bk.arts.client;

import com.bk.arts.mana.ArtsManaStore;
import com.bk.arts.mana.ManaPools;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Client only. A mana bar over the food bar, drawn from the copy of the player's own mana pool the
 * server keeps sending (ManaSyncPacket). With Iron's Spells the mana is Iron's and Iron's draws
 * it, so nothing is drawn; nothing either before the first copy arrives, for a spectator, or with
 * the HUD hidden.
 */
public final class ManaBarOverlay {
    public static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "mana_bar");
    /** As wide as the food bar (nine 9-pixel icons less the last gap). */
    private static final int WIDTH = 81;
    private static final int HEIGHT = 5;
    /** Ten pixels above the food bar's top, right of the hotbar's centre like the food bar. */
    private static final int FROM_BOTTOM = 49;
    private static final int FROM_CENTRE = 10;
    private static final int FRAME = 0xC0101018;
    private static final int EMPTY = 0xFF1E2A44;
    private static final int FULL = 0xFF3F7FFF;
    private static final int SHINE = 0xFF9CC2FF;

    private ManaBarOverlay() {
    }

    public static void onRegisterOverlays(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.FOOD_LEVEL, LAYER, ManaBarOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || minecraft.player.isSpectator()
                || ManaPools.ironsLoaded() || !ArtsManaStore.hasClientMana()) return;
        float max = ArtsManaStore.clientMaxMana();
        // The negated comparison also stops on a NaN maximum, so the division below never runs
        // with a zero, negative or NaN divisor.
        if (!(max > 0.0F)) return;
        // Clamped so mana above the maximum or below zero still draws inside the frame; 30 mana of
        // 100 gives a fraction of 0.3.
        float fraction = Math.max(0.0F, Math.min(1.0F, ArtsManaStore.clientMana() / max));
        int left = graphics.guiWidth() / 2 + FROM_CENTRE;
        int top = graphics.guiHeight() - FROM_BOTTOM;
        // One pixel larger than the track on every side, so the frame shows as a border once the
        // track is painted over its middle.
        graphics.fill(left - 1, top - 1, left + WIDTH + 1, top + HEIGHT + 1, FRAME);
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, EMPTY);
        // The bar drains from the left, like the food bar, so the filled part is on the right.
        int filled = Math.round(WIDTH * fraction);
        if (filled <= 0) return;
        graphics.fill(left + WIDTH - filled, top, left + WIDTH, top + HEIGHT, FULL);
        // Only the top pixel row of the filled part, painted after it so it stays visible.
        graphics.fill(left + WIDTH - filled, top, left + WIDTH, top + 1, SHINE);
    }
}

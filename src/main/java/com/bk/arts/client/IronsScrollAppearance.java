/*
 * Chooses the art scroll's school models. registerModels asks the model loader to load the mod's
 * standalone model for every school, plus the matching irons_spellbooks scroll model when that mod
 * is loaded. After baking, bake puts each baked irons_spellbooks model in place of the mod's own
 * entry. The scroll's overrides keep pointing at the mod's ids either way.
 */
package com.bk.arts.client;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Client only. The school looks of the art scroll, drawn the way Iron's Spells draws its scrolls:
 * one model per school, picked by the scroll's school property (ArtScrollProperties). The mod ships
 * its own school models; with Iron's Spells loaded each school takes Iron's scroll of that school
 * instead, when Iron's has one. Models are named by id only, so nothing of Iron's is loaded.
 */
public final class IronsScrollAppearance {
    private static final String IRONS = "irons_spellbooks";

    private IronsScrollAppearance() {
    }

    /** Loads the school models the scroll's overrides point at, and Iron's scrolls when present. */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // The mod's own school models are always registered, so the overrides still resolve
        // without irons_spellbooks.
        boolean irons = ModList.get().isLoaded(IRONS);
        for (String school : ArtScrollProperties.SCHOOLS) {
            event.register(own(school));
            if (irons) event.register(irons(school));
        }
    }

    /** With Iron's Spells loaded, each school model that Iron's baked takes Iron's look. */
    public static void bake(ModelEvent.ModifyBakingResult event) {
        // Without irons_spellbooks there are no foreign models to swap in, so the mod's own bakes
        // stay.
        if (!ModList.get().isLoaded(IRONS)) return;
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        for (String school : ArtScrollProperties.SCHOOLS) {
            BakedModel irons = models.get(irons(school));
            // When irons_spellbooks has no scroll for a school, the mod's own model for that
            // school is kept.
            if (irons != null) models.put(own(school), irons);
        }
    }

    /**
     * Path of the mod's school model, e.g. item/art_scroll_fire for "fire".
     */
    private static ModelResourceLocation own(String school) {
        return ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "item/art_scroll_" + school));
    }

    /**
     * Path of the irons_spellbooks scroll model for the same school id, e.g. item/scroll_fire.
     */
    private static ModelResourceLocation irons(String school) {
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(IRONS, "item/scroll_" + school));
    }
}

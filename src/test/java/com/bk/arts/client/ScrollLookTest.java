/*
 * Checks how scrolls and the spectral greatsword look on the client. The school item property is
 * expected to be 3 for a lightning art, 1 for a fire art and 0 for an art without a school or a
 * scroll without an art. Each school's scroll model should load from the mod's own namespace, and
 * the blade size component should read back through the blade size property.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtScrollItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

class ScrollLookTest {
    @AfterEach
    void stop() { TestGame.stop(); }

    /**
     * A null art gives a blank scroll. Otherwise a scroll is stamped with the art, and the school
     * property is read for the current client level and player.
     */
    private static float school(String art) {
        ItemStack scroll = art == null ? new ItemStack(ArtItems.ART_SCROLL.get()) : ArtScrollItem.of(ArtItems.ART_SCROLL.get(), art);
        Minecraft mc = Minecraft.getInstance();
        return ItemProperties.value(scroll, ArtScrollProperties.SCHOOL, mc.level, mc.player, 0);
    }

    @Test
    void scrollDrawsInItsArtsSchoolWithTheModsOwnModelsAndTheBladeShowsItsSize() {
        TestGame.start();
        assertEquals(3.0F, school("thundercloud_form"), "lightning");
        assertEquals(1.0F, school("way_of_crucible"), "fire");
        assertEquals(0.0F, school("stance"), "an art without a school draws plain");
        assertEquals(0.0F, school(null));
        var models = Minecraft.getInstance().getModelManager().getModels();
        // If a model resolves to its own location, it was loaded from the mod's file and did not
        // fall back to some other model.
        for (String school : ArtScrollProperties.SCHOOLS) {
            ModelResourceLocation own = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "item/art_scroll_" + school));
            assertEquals(own, models.get(own).location(), school);
        }
        // No loaded model may come from the irons_spellbooks namespace, so the scroll looks never
        // depend on that mod's models.
        assertTrue(models.keySet().stream().noneMatch(m -> m.id().getNamespace().equals("irons_spellbooks")));

        ItemStack blade = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
        // A size of 3 stored in the data component should read back as 3.0 through the blade size
        // property, even with no level and no entity.
        blade.set(ArtDataComponents.BLADE_SIZE.get(), 3);
        assertEquals(3.0F, ItemProperties.value(blade, PiercerBlade.BLADE_SIZE, null, null, 0));
    }
}

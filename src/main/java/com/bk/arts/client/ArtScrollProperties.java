/*
 * Registers client item properties. The art scroll's school property returns a float index that
 * its model overrides use to pick a school look. The school comes from the scroll's stamped art
 * through ArtSchools. PiercerBlade adds its own properties in the same queued task.
 */
package com.bk.arts.client;

import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtSchools;
import com.bk.arts.scroll.ArtStamp;

import java.util.List;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client only. The item properties of the mod's items: the art scroll's school, which its model's
 * overrides turn into the school's scroll look, and the conjured greatsword's blade size.
 */
public final class ArtScrollProperties {
    /**
     * Property id the art scroll's model overrides test against.
     */
    public static final ResourceLocation SCHOOL = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "school");
    /**
     * The schools a scroll is drawn in (Iron's Spells' school ids), in property order: a scroll of
     * the school at index i has the value i + 1, a plain scroll 0.
     */
    static final List<String> SCHOOLS = List.of("fire", "ice", "lightning", "holy", "blood", "nature", "eldritch",
            "ender", "evocation");

    private ArtScrollProperties() {
    }

    /** Item properties are registered on the main thread, as the client setup's enqueued work. */
    public static void register(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // The level, entity and seed are ignored; only the stack decides the value.
            ItemProperties.register(ArtItems.ART_SCROLL.get(), SCHOOL, (stack, level, entity, seed) -> school(stack));
            PiercerBlade.registerProperties();
        });
    }

    /** The school value of a scroll: 1 + the school's index, or 0 for no art or an art without a school. */
    static float school(ItemStack stack) {
        String school = ArtSchools.schoolOf(ArtStamp.get(stack));
        // "ice" sits at index 1, so the value is 2.0. A school missing from SCHOOLS gives indexOf
        // -1 and so 0, the same as a plain scroll.
        return school == null ? 0.0F : SCHOOLS.indexOf(school) + 1;
    }
}

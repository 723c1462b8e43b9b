/*
 * Adds a pool of stamped art scrolls to every vanilla chest loot table as it loads.
 * onLootTableLoad filters the table, then asks scrollArts for the eligible stamps. It builds one
 * pool with a weight-1 scroll entry per stamp, plus an empty entry weighted to keep the overall
 * scroll chance at one in CHANCE. The pool name also marks a table as done, so no table gets the
 * pool twice.
 */
package com.bk.arts.scroll;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;

import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.skill.Skill;

/**
 * Art scrolls in chest loot: every vanilla chest table gets one more pool that rolls once and, with
 * a 1 in CHANCE chance, gives one scroll of an art picked evenly among those that have a scroll
 * (the mod's own skills, the built-in arts that have no skill form, and the clear scroll, less what
 * the config excludes).
 */
public final class ArtLoot {
    private static final String POOL = "bks_weapon_arts:art_scrolls";
    private static final int CHANCE = 8;

    private ArtLoot() {}

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // Only tables in the minecraft namespace under chests/ qualify; modded chests and block or
        // entity drops are left alone.
        if (!"minecraft".equals(name.getNamespace()) || !name.getPath().startsWith("chests/")) return;
        // A table that already holds the named pool is skipped, so a repeated load event adds no
        // second pool.
        if (event.getTable() == null || event.getTable().getPool(POOL) != null) return;
        List<String> arts = scrollArts();
        if (arts.isEmpty()) return;
        LootPool.Builder pool = LootPool.lootPool().name(POOL).setRolls(ConstantValue.exactly(1.0F));
        for (String art : arts) {
            pool.add(LootItem.lootTableItem(ArtItems.ART_SCROLL.get())
                    .apply(SetComponentsFunction.setComponent(ArtDataComponents.ART_STAMP.get(), art)));
        }
        // The n scroll entries weigh 1 each against n*(CHANCE-1) empty, so with 10 arts it is 10
        // against 70: one scroll per 8 rolls whatever n is, each art 1 in 80.
        pool.add(EmptyLootItem.emptyItem().setWeight(arts.size() * (CHANCE - 1)));
        event.getTable().addPool(pool.build());
    }

    /** The stamps a looted scroll may carry, in their stored form. */
    private static List<String> scrollArts() {
        // Rebuilt on every table load; nothing is cached here.
        List<String> arts = new ArrayList<>();
        // An art that also has a skill form is scrolled as that skill, which the loop below adds.
        for (WeaponArt art : WeaponArt.values()) {
            if (ArtCatalogue.art(art.id()) != null && !ArtCatalogue.scrollsAsSkill(art)) arts.add(art.id());
        }
        // Only this mod's skills are offered, each must count as a weapon art with a scroll, and
        // it is stored under its full namespaced id.
        for (Skill skill : SkillReloadListener.getSkills()) {
            ResourceLocation id = skill.getRegistryName();
            if (id != null && "bks_weapon_arts".equals(id.getNamespace())
                    && ArtCatalogue.isWeaponArt(skill) && ArtCatalogue.hasScroll(skill)) arts.add(id.toString());
        }
        // The clear scroll is always offered, so the list is never empty.
        arts.add(ArtCatalogue.DEFAULT_ASH);
        return arts;
    }
}

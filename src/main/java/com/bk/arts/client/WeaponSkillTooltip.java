/*
 * Client-side tooltip handler that, for a stamped item that is not a scroll, appends the art's
 * name, its localized description or guide, an optional protection note, control instructions and,
 * when spellcraft drives the art key, a slot note. instructions produces English text that uses
 * "V", "Left mouse" and "Right mouse" as placeholders. bindings replaces those placeholders with
 * the names of the currently bound keys. wrap then splits each text into colored lines at most 240
 * pixels wide.
 */
package com.bk.arts.client;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterArtControls;
import com.bk.arts.art.RosterArtInputs;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.scroll.ArtStamp;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import yesman.epicfight.skill.Skill;

/** Adds weapon-skill guidance to item tooltips. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "bks_weapon_arts")
public final class WeaponSkillTooltip {
    private WeaponSkillTooltip() {}

    /** Return the control instructions for a skill, with V standing for the art key. */
    static String instructions(String skill) {
        // Checks run in a fixed order, and the first match wins: a controls profile, then fixed
        // skill ids, then timeline-derived rules, then more fixed ids, and finally the generic
        // text.
        RosterArtControls.Profile profile = RosterArtControls.profile(skill);
        if (profile != null) return profile.guide();
        if ("ghostflame_ignition".equals(skill)) {
            return "Press V to ignite. Left mouse: burst. Right mouse: flame path.";
        }
        if ("stance".equals(skill) || "stance_moonlight".equals(skill)
                || "katana_stance".equals(skill) || "katana_stance_magic".equals(skill)) {
            return "Hold V for the stance. Left mouse: light attack. Right mouse: heavy attack.";
        }
        if ("moonknight_stance".equals(skill)) {
            return "Hold V for the stance. Left mouse with a movement direction: directional attack. Right mouse: alternate chain.";
        }
        if ("stomp".equals(skill) || "way_of_crucible".equals(skill) || "spinning_slash".equals(skill)) {
            return "Press V to use the skill. Release and press V again for the follow-up.";
        }
        RosterTimeline.Art art = RosterAnimations.timeline().art(skill);
        if (art != null) {
            // A release windup takes precedence over follow-up detection for the same art.
            if (RosterArtInputs.releaseWindup(skill, art.entry())) {
                return "Hold V to wind up; release V for the early attack.";
            }
            // Any connection whose branch name starts with "followup" counts.
            boolean followup = art.connections().stream().anyMatch(connection -> connection.branch().startsWith("followup"));
            if (followup) return "Press V to use the skill. Release and press V again for each follow-up.";
        }
        if ("carian_piercer".equals(skill) || "vortex".equals(skill)) {
            return "Hold V to charge; release V to attack.";
        }
        if ("elemental_strike".equals(skill)) {
            return "Press V to use the skill. Left mouse: follow-up strike.";
        }
        return "Press V to use the skill.";
    }

    private static String artKey() {
        // When spellcraft drives the key, its cast mapping is named if present. Otherwise, or if
        // it is absent, TRIGGER_2 is used unless it is unbound, in which case TRIGGER_1 is used.
        if (ArtKeybinds.DRIVEN_BY_SPELLCRAFT) {
            for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
                if ("key.bks_spellcraft.cast".equals(mapping.getName())) return name(mapping);
            }
        }
        return name(ArtKeybinds.TRIGGER_2.isUnbound() ? ArtKeybinds.TRIGGER_1 : ArtKeybinds.TRIGGER_2);
    }

    private static String name(KeyMapping mapping) {
        // Unbound keys show the localized "unbound" text instead of an empty key name.
        return mapping.isUnbound() ? I18n.get("tooltip.bks_weapon_arts.unbound")
                : mapping.getTranslatedKeyMessage().getString();
    }

    private static String bindings(String text) {
        Minecraft minecraft = Minecraft.getInstance();
        StringBuilder out = new StringBuilder();
        // The word boundaries make only a standalone V match, never a V inside a word. Mouse
        // phrases match in capitalized or lower-case form only.
        Matcher matcher = Pattern
                .compile("Left mouse|Right mouse|left mouse|right mouse|\\bV\\b")
                .matcher(text);
        int at = 0;
        while (matcher.find()) {
            // Copies the text between the previous match and this one unchanged.
            out.append(text, at, matcher.start());
            String found = matcher.group();
            // "Left mouse" maps to the attack key and every other mouse phrase to the use key.
            out.append("V".equals(found) ? artKey()
                    : found.equalsIgnoreCase("left mouse") ? name(minecraft.options.keyAttack)
                    : name(minecraft.options.keyUse));
            at = matcher.end();
        }
        return out.append(text, at, text.length()).toString();
    }

    /** Splits the text into tooltip lines no wider than 240 pixels. */
    private static void wrap(List<Component> lines, String text, ChatFormatting formatting) {
        Font font = Minecraft.getInstance().font;
        StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            // A line breaks before a word only when it already holds text, so a single word wider
            // than 240 still gets its own line.
            if (line.length() > 0 && font.width(line + " " + word) > 240) {
                lines.add(Component.literal(line.toString()).withStyle(formatting));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(Component.literal(line.toString()).withStyle(formatting));
    }

    /** Runs at the lowest priority, after other tooltip handlers. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Empty stacks and scroll items get no skill section.
        if (stack.isEmpty() || stack.getItem() instanceof ArtScrollItem) return;
        String key = ArtStamp.get(stack);
        // Unstamped items and clear-scroll stamps are skipped.
        if (key == null || ArtCatalogue.isClearScroll(key)) return;
        WeaponArt art = ArtCatalogue.art(key);
        // The skill registry is consulted only when no weapon art matches the key.
        Skill skill = art == null ? ArtCatalogue.skill(key) : null;
        if (art == null && skill == null) return;
        String id = art != null ? art.id() : skill.getRegistryName().toString();
        // 16 is the length of "bks_weapon_arts:", so "bks_weapon_arts:stomp" becomes "stomp". Ids
        // in other namespaces are kept whole.
        String path = id.startsWith("bks_weapon_arts:") ? id.substring(16) : id;
        List<Component> lines = event.getToolTip();
        // An empty component separates this section from earlier tooltip lines.
        lines.add(Component.empty());
        lines.add(Component.translatable("tooltip.bks_weapon_arts.weapon_skill",
                ArtCatalogue.displayName(key)).withStyle(ChatFormatting.GOLD));
        String description = "tooltip.bks_weapon_arts.description." + path;
        // The description key is preferred, then the spell guide key; if neither exists, no
        // description line is added.
        if (I18n.exists(description)) {
            wrap(lines, I18n.get(description), ChatFormatting.GRAY);
        } else {
            String transcribed = "spell.bks_weapon_arts." + path + ".guide";
            if (I18n.exists(transcribed)) wrap(lines, I18n.get(transcribed), ChatFormatting.GRAY);
        }
        String protection = "tooltip.bks_weapon_arts.protection." + path;
        if (I18n.exists(protection)) wrap(lines, I18n.get(protection), ChatFormatting.YELLOW);
        // Instructions are always added, falling back to the generic press-V text when nothing
        // specific matches.
        wrap(lines, bindings(instructions(path)), ChatFormatting.AQUA);
        if (ArtKeybinds.DRIVEN_BY_SPELLCRAFT) {
            wrap(lines, I18n.get("tooltip.bks_weapon_arts.weapon_slot"), ChatFormatting.DARK_GRAY);
        }
    }
}

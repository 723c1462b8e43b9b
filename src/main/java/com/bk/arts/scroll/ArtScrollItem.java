/*
 * Implements the art scroll item. use applies the stamped art to whatever the other hand holds,
 * and the name and tooltip describe the stamp. On the server, use redirects the scroll's id to its
 * current form and asks refusal for a message key. It then either reports that key or writes or
 * removes the weapon's stamp through ArtStamp, and spends one scroll outside creative mode. The
 * client only answers success so the hand animates, and every check and change is made
 * server-side.
 */
package com.bk.arts.scroll;

import com.bk.arts.art.ArtCompatibility;
import com.bk.arts.art.DefaultArts;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArtSkill;
import com.bk.arts.portable.PortableArts;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import yesman.epicfight.skill.Skill;

/**
 * A scroll carrying one art (its stamp). Used with a weapon in the other hand it stamps that art on
 * the weapon and is spent; the clear scroll (default_ash_of_war) takes the weapon's stamp off, so
 * the weapon falls back to its category's default art.
 */
public class ArtScrollItem extends Item {
    public ArtScrollItem(Properties properties) {
        super(properties);
    }

    public static boolean isArtScroll(ItemStack stack) {
        // False for null and empty stacks as well as for any other item.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof ArtScrollItem;
    }

    /** A scroll of the item stamped with the art. */
    public static ItemStack of(Item item, String artId) {
        // ArtStamp.set stores the id in its canonical form, so the id read back may differ from
        // artId.
        ItemStack stack = new ItemStack(item);
        ArtStamp.set(stack, artId);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack scroll = player.getItemInHand(hand);
        // A scroll under a legacy or alias id stamps, and is judged as, the art's current id.
        String id = PortableArts.redirect(ArtStamp.get(scroll));
        // The weapon is whatever the other hand holds, possibly an empty stack, which refusal
        // handles first.
        ItemStack weapon = player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // An unstamped scroll does nothing on either side, passing so other uses of the hand can
        // go ahead.
        if (id == null) return InteractionResultHolder.pass(scroll);
        // The client answers success without checking, leaving the decision and the stamp change
        // to the server.
        if (level.isClientSide) return InteractionResultHolder.success(scroll);
        String refusal = refusal(id, weapon);
        if (refusal != null) {
            // The refusal key takes the art's display name as its argument, and the scroll is
            // kept.
            message(player, Component.translatable(refusal, ArtCatalogue.displayName(id)).withStyle(ChatFormatting.RED));
            return InteractionResultHolder.fail(scroll);
        }
        // The clear scroll removes the weapon's stamp rather than writing its own id onto it.
        if (ArtCatalogue.isClearScroll(id)) {
            ArtStamp.set(weapon, null);
            message(player, Component.translatable("message.bks_weapon_arts.scroll_cleared", weapon.getHoverName()));
        } else {
            ArtStamp.set(weapon, id);
            message(player, Component.translatable("message.bks_weapon_arts.scroll_applied",
                    ArtCatalogue.displayName(id), weapon.getHoverName()));
        }
        // Creative players keep the scroll; consume is returned either way.
        if (!player.isCreative()) scroll.shrink(1);
        return InteractionResultHolder.consume(scroll);
    }

    /** The message key saying why the art cannot go on the weapon, or null when it can. */
    private static String refusal(String id, ItemStack weapon) {
        // Checked first: an empty hand, a stack ArtCompatibility rejects or one with no category
        // all get the same no-weapon message before any art check.
        if (weapon.isEmpty() || !ArtCompatibility.allows(weapon) || ArtCatalogue.categoryOf(weapon) == null) {
            return "message.bks_weapon_arts.scroll_no_weapon";
        }
        String current = ArtStamp.get(weapon);
        // The clear scroll is refused only when there is nothing to clear, and it skips the class
        // checks below.
        if (ArtCatalogue.isClearScroll(id)) return current == null ? "message.bks_weapon_arts.scroll_nothing_to_clear" : null;
        // The stored stamp is already canonical and id is redirected, so re-applying the same art
        // is refused instead of spending a scroll.
        if (id.equals(current)) return "message.bks_weapon_arts.scroll_already";
        // An id that is no built-in art must name a skill that is a weapon art and has a scroll;
        // anything else is unknown.
        if (ArtCatalogue.art(id) == null) {
            Skill skill = ArtCatalogue.skill(id);
            if (skill == null || !ArtCatalogue.isWeaponArt(skill) || !ArtCatalogue.hasScroll(skill)) {
                return "message.bks_weapon_arts.scroll_unknown";
            }
        }
        // An item keeps the art it is made for whatever the class config says.
        boolean itemBound = id.equals(DefaultArts.forStack(weapon));
        // The art DefaultArts gives this very stack is accepted even when allowedOn would reject
        // the weapon's class.
        return itemBound || ArtCatalogue.allowedOn(id, weapon) ? null : "message.bks_weapon_arts.scroll_wrong_weapon";
    }

    private static void message(Player player, Component text) {
        // Only server players get the message, and the true flag shows it on the action bar rather
        // than in chat.
        if (player instanceof ServerPlayer server) server.displayClientMessage(text, true);
    }

    @Override
    public Component getName(ItemStack stack) {
        // An unstamped scroll keeps the plain item name.
        String id = ArtStamp.get(stack);
        return id == null ? super.getName(stack)
                : Component.translatable("item.bks_weapon_arts.art_scroll.named", ArtCatalogue.displayName(id));
    }

    /** What the scroll does, the weapon classes it fits and, for a portable art, its controls. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        String id = ArtStamp.get(stack);
        if (id == null) {
            lines.add(Component.translatable("tooltip.bks_weapon_arts.scroll_blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The clear scroll gets its own description and no class list.
        if (ArtCatalogue.isClearScroll(id)) {
            lines.add(Component.translatable("tooltip.bks_weapon_arts.scroll_clear").withStyle(ChatFormatting.GRAY));
        } else {
            // Redirected as in use, so the tooltip describes the art that use would actually
            // stamp.
            String art = PortableArts.redirect(id);
            boolean resolves = ArtCatalogue.resolves(art);
            List<String> classes = resolves ? ArtCatalogue.allowedClasses(art) : List.of();
            // An empty list is a restriction to nothing for an id that resolves to no art (use refuses it),
            // a weapon art or a configured skill, and no restriction otherwise (see ArtCatalogue.allowedOn).
            boolean listed = !resolves || ArtCatalogue.art(art) != null
                    || SkillCostConfig.scrollClassesFor(art) != null;
            // The gold line lists the classes when there are any; otherwise listed chooses between
            // fits no weapon and fits any weapon.
            lines.add((!classes.isEmpty()
                    ? Component.translatable("tooltip.bks_weapon_arts.scroll_weapons", String.join(", ", classes))
                    : Component.translatable(listed ? "tooltip.bks_weapon_arts.scroll_no_weapon"
                            : "tooltip.bks_weapon_arts.scroll_any_weapon")).withStyle(ChatFormatting.GOLD));
            // Only portable arts add control instructions.
            if (ArtCatalogue.skill(art) instanceof PortableArtSkill skill) skill.appendScrollInstructions(lines);
        }
        // The how-to-use line closes every stamped tooltip, the clear scroll's included.
        lines.add(Component.translatable("tooltip.bks_weapon_arts.scroll_use").withStyle(ChatFormatting.DARK_GRAY));
    }
}

/*
 * Wraps a cast function and an HUD icon in an Epic Fight weapon-innate skill. On the server the
 * parent skill handles the request first, then the price from manaCost is charged, and the cast
 * function runs only when that charge succeeds or is waived. Subclasses change the price by
 * overriding manaCost.
 */
package com.bk.arts.portable;

import com.bk.arts.mana.ManaPools;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * A portable art: an Epic Fight weapon skill that travels with the stamp on a weapon and is cast
 * from the arts slot instead of coming from the weapon's own capability. The server cast runs the
 * art's cast function once the slot has taken its resource and the art's mana.
 */
public class PortableArtSkill extends WeaponInnateSkill {
    /**
     * Called only from executeOnServer, and only after the mana check has passed.
     */
    private final Consumer<ServerPlayerPatch> cast;
    private final ResourceLocation icon;

    public PortableArtSkill(WeaponInnateSkill.Builder<?> builder, Consumer<ServerPlayerPatch> cast, ResourceLocation icon) {
        super(builder);
        this.cast = cast;
        this.icon = icon;
    }

    /** The texture Epic Fight's skill HUD draws for this art. */
    public ResourceLocation getSkillTexture() {
        return icon;
    }

    /**
     * The mana is asked for after the slot's own cost, inside the same cast request, so a
     * continuation's cost (which subclasses read from their queued state) is still known here.
     * Creative players pay nothing; a refused payment casts nothing.
     */
    @Override
    public void executeOnServer(SkillContainer container, CompoundTag args) {
        super.executeOnServer(container, args);
        // An executor that is not a server player still gets the parent handling, but pays no mana
        // and runs no cast.
        if (!(container.getExecutor() instanceof ServerPlayerPatch patch)) return;
        ServerPlayer player = patch.getOriginal();
        float mana = manaCost(patch);
        // The short-circuit order matters: a zero cost or a creative player never reaches
        // tryConsume, so the pool is untouched. With a cost of 5 and a survival player, tryConsume
        // alone decides whether the cast goes ahead.
        if (mana > 0.0F && !player.isCreative() && !ManaPools.tryConsume(player, mana)) {
            // The true flag shows the text on the action bar rather than in chat.
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            return;
        }
        cast.accept(patch);
    }

    /**
     * Mana this cast takes. A plain portable art is paid by its slot resource alone; arts whose
     * stages spend mana override this.
     */
    public float manaCost(PlayerPatch<?> patch) {
        return 0.0F;
    }

    /**
     * The scroll's control lines: the art's description, the same key the weapon tooltip shows.
     */
    public void appendScrollInstructions(List<Component> list) {
        // Without a registry name there is no key to build, so the list is left unchanged. A skill
        // whose registry path is lions_claw adds the key
        // tooltip.bks_weapon_arts.description.lions_claw.
        if (getRegistryName() == null) return;
        list.add(Component.translatable("tooltip.bks_weapon_arts.description." + getRegistryName().getPath())
                .withStyle(ChatFormatting.GRAY));
    }
}

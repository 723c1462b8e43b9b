// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Player): a named player with an
// inventory (the main hand is the selected hotbar slot), a game mode and its abilities, and team rules
// for harming other players.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    protected GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override protected void registerAttributes(AttributeMap map) {
        super.registerAttributes(map);
        map.register(Attributes.ATTACK_DAMAGE, 1.0);
        map.register(Attributes.MOVEMENT_SPEED, 0.1);
        map.register(Attributes.ATTACK_SPEED);
    }

    @Override public String getScoreboardName() { return name; }
    @Override public Component getName() { return Component.literal(name); }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }

    /** Changes the game mode and the abilities it gives. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        mode.updatePlayerAbilities(abilities);
    }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public float getEyeHeight() { return 1.62F; }

    /** Another player may be hurt unless both are in one team that forbids friendly fire. */
    public boolean canHarmPlayer(Player other) {
        PlayerTeam mine = getTeam(), theirs = other.getTeam();
        return mine == null || !mine.isAlliedTo(theirs) || mine.isAllowFriendlyFire();
    }

    /** Abilities' invulnerability (creative, spectator) refuses what does not bypass it. */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Damage is not scaled by difficulty here, and a dying player is not refused first, unlike
        // Minecraft, which refuses a dead or dying player and rescales damage that scales with
        // difficulty before passing it on.
        return amount != 0.0F && super.hurt(source, amount);
    }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            if (Inventory.isHotbarSlot(inventory.selected)) inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    /** A dead player stays in the level until it respawns. */
    @Override protected void tickDeath() { deathTime++; }
}

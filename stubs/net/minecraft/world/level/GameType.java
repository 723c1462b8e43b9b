// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.GameType): a player's game mode and the
// abilities it gives.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.flying = this == SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
    }
}

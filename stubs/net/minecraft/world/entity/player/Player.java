// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Player).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private boolean spectator;

    protected Player(Level level, String name) {
        super(level, 0.6F, 1.8F, 20.0F);
        this.name = name;
    }

    public String getScoreboardName() { return name; }
    @Override public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    @Override public float getEyeHeight() { return 1.62F; }
}

// Stand-in for Minecraft 1.21.1 (net.minecraft.world.scores.PlayerTeam): a scoreboard team; its members
// are allies, and may hurt each other only if it allows friendly fire.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;
    /**
     * Always true here, since this stub has no setter, unlike Minecraft's team.
     */
    private boolean allowFriendlyFire = true;

    public PlayerTeam(String name) { this.name = name; }

    public boolean isAllowFriendlyFire() { return allowFriendlyFire; }
    public boolean isAlliedTo(PlayerTeam other) { return other == this; }
    @Override public String toString() { return "PlayerTeam[" + name + "]"; }
}

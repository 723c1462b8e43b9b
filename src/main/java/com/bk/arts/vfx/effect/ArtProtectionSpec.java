/*
 * Describes the timed protection a listed clip grants: how long it lasts in ticks, the fraction of
 * damage it removes and its poise; forClip gives null for any other clip.
 */
package com.bk.arts.vfx.effect;

public record ArtProtectionSpec(String clip, int ticks, double reduction, double poise) {
    public static ArtProtectionSpec forClip(String clip) {
        return switch (clip) {
            case "biped_weaponart_perseverance_1_37700" -> new ArtProtectionSpec(clip, 200, .25, 80);
            case "biped_weaponart_oath_of_vengeance" -> new ArtProtectionSpec(clip, 120, .40, 200);
            default -> null;
        };
    }
    public double damage(double amount) { return amount * (1 - reduction); }
    /**
     * Live from the start tick for ticks ticks: started 100 with ticks 200 covers now 100 through
     * 299.
     */
    public boolean alive(long started, long now) { return now >= started && now - started < ticks; }
}

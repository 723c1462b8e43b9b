/*
 * Speed starts at the shot's speed, changes linearly by acceleration per second and is clamped
 * between minimum and maximum. distance integrates that speed over the shot's lifetime, and step
 * turns it into per-tick travel.
 */
package com.bk.arts.vfx.effect;

public record SourceVelocity(SourceShot shot, double acceleration, double minimum,
        double maximum) {
    public SourceVelocity {
        if (shot == null || !Double.isFinite(acceleration) || Math.abs(acceleration) > 2000
                || !Double.isFinite(minimum) || !Double.isFinite(maximum) || minimum <= 0
                || maximum < minimum || maximum > 600) {
            throw new IllegalArgumentException("Invalid source velocity");
        }
    }
    public double speedAt(double time) {
        return Math.max(minimum, Math.min(maximum,
                shot.speed() + acceleration * Math.max(0D, time)));
    }
    public double distance(double time) {
        double age = Math.max(0D, Math.min(shot.seconds(), time));
        if (acceleration == 0D) return speedAt(0D) * age;
        // Times at which the speed reaches the minimum and maximum clamps.
        double minimumTime = (minimum - shot.speed()) / acceleration;
        double maximumTime = (maximum - shot.speed()) / acceleration;
        // a and b bound the ramp between the clamps: constant speed before a, a trapezoid from a
        // to b, and constant speed after b. For example, speed 10, acceleration 20, range 1 to 30
        // and age 2 give 0 + 20 + 30 = 50.
        double a = Math.max(0D, Math.min(age, Math.min(minimumTime, maximumTime)));
        double b = Math.max(a, Math.min(age, Math.max(minimumTime, maximumTime)));
        return speedAt(0D) * a + (speedAt(a) + speedAt(b)) * .5D * (b - a)
                + speedAt(age) * (age - b);
    }
    public double step(int tick) {
        return tick < 0 || tick >= shot.ticks() ? 0D
                : distance((tick + 1) / 20D) - distance(tick / 20D);
    }
    public SourceVelocity inherited(double speed) {
        return new SourceVelocity(new SourceShot(shot.seconds(), speed, shot.radius(),
                shot.pierces()), acceleration, minimum, maximum);
    }
}

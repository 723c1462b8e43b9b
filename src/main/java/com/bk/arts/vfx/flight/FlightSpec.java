package com.bk.arts.vfx.flight;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Everything a flight emitter needs to paint a projectile's art: the tier
 * geometry (length, body length, ribbon band, burst, seek rays), the trail weight,
 * and a purely render-side "after" multiplier. Per-weapon knobs: {@code smokeMul}
 * scales the school's smoke families and {@code pool} sets the impact pool.
 * Mirrored on the network through {@link #write} and {@link #read}.
 */
public record FlightSpec(School school, Tier tier, float L, float bodyL, float rw, int ribbon,
                         float trail, int burst, int rays, float smokeMul, float pool, float pillar,
                         float after, int afterburn, int shatter, Figure figure, float tilt,
                         float roll, float sx, boolean streak, boolean fxFire, float size) {

    /** Size tiers; {@code big} marks LARGE and HUGE. */
    public enum Tier {
        /**
         * Listed in ascending size. Ordinals go on the wire, so reordering or inserting constants
         * changes what peers decode.
         */
        SMALL(0.5f, 0.75f, false), MID(1f, 1f, false), LARGE(1.5f, 1.35f, true), HUGE(2.2f, 1.8f, true);
        public final float n, s;
        public final boolean big;
        /**
         * Cached because values() returns a fresh array on each call.
         */
        private static final Tier[] VALUES = values();

        Tier(float n, float s, boolean big) {
            this.n = n;
            this.s = s;
            this.big = big;
        }

        public static Tier byOrdinal(int i) {
            // Out-of-range or negative ordinals, including signed bytes from a peer with more
            // constants, fall back to MID.
            return i >= 0 && i < VALUES.length ? VALUES[i] : MID;
        }
    }

    /** the shape family. {@link #curve} is the bow fraction (0 = straight, 1 = full bow);
     * the box figures never bow. */
    public enum Figure {
        MARBLE(0f),
        CRESCENT(1f),
        ARC_BIG(0.7f),
        ARC_HUGE(0.5f),
        ARC_COLOSSAL(0.35f),
        ARC_TITAN(0.28f),
        ARC_HORIZON(0.18f),
        RING(1f),
        ORB(0f),
        SPINDLE(0f),
        GEM(0f);

        public final float curve;
        private static final Figure[] VALUES = values();

        Figure(float curve) {
            this.curve = curve;
        }

        public static Figure byOrdinal(int i) {
            // Unknown ordinals fall back to MARBLE.
            return i >= 0 && i < VALUES.length ? VALUES[i] : MARBLE;
        }

        public boolean isBoxes() {
            // These four are exactly the curve-0 figures other than the bowed ones. RING and the
            // crescent/arc figures count as blades.
            return this == MARBLE || this == ORB || this == SPINDLE || this == GEM;
        }
    }

    /** a GLINT spec with the default knobs */
    public static FlightSpec glint(Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
        return of(School.GLINT, t, L, rw, ribbon, trail, burst, rays);
    }

    public static FlightSpec fire(Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
        return of(School.FIRE, t, L, rw, ribbon, trail, burst, rays);
    }

    public static FlightSpec of(School school, Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
        // bodyL is derived as rw × 2.9, so rw 0.4 gives bodyL 1.16. The knobs are defaults: smoke
        // 1, no pool or pillar, after 1, no afterburn or shatter, MARBLE, no tilt or roll, sx 1,
        // size 1.
        return new FlightSpec(school, t, L, rw * 2.9f, rw, ribbon, trail, burst, rays, 1f, 0f, 0f, 1f, 0, 0,
                Figure.MARBLE, 0f, 0f, 1f, false, false, 1f);
    }

    /** a HOLY spec with the default knobs */
    public static FlightSpec holy(Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
        return of(School.HOLY, t, L, rw, ribbon, trail, burst, rays);
    }

    /** a CRESCENT-figure spec; {@code tilt} is the fixed bank */
    public static FlightSpec arc(School school, Tier t, float L, float bodyL, float rw, int ribbon, float trail, int burst, int rays, float tilt) {
        // Unlike of(), bodyL is given explicitly here rather than derived from rw.
        return new FlightSpec(school, t, L, bodyL, rw, ribbon, trail, burst, rays, 1f, 0f, 0f, 1f, 0, 0,
                Figure.CRESCENT, tilt, 0f, 1f, false, false, 1f);
    }

    public static FlightSpec ring(School school, Tier t, float L, float bodyL, float rw, int ribbon, float trail, int burst, int rays, float tilt) {
        return new FlightSpec(school, t, L, bodyL, rw, ribbon, trail, burst, rays, 1f, 0f, 0f, 1f, 0, 0,
                Figure.RING, tilt, 0f, 1f, false, false, 1f);
    }

    /** @return the raw length before any burst clamp */
    public float rawL() {
        return L;
    }

    public FlightSpec withPool(float pool) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    public FlightSpec withPillar(float pillar) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    public FlightSpec withSmoke(float smokeMul) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    public FlightSpec withAfter(float after, int afterburn) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    public FlightSpec withShatter(int shatter) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    public FlightSpec withFigure(Figure figure) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    /** a roll-driven body: sets the roll and the x scale {@code sx} */
    public FlightSpec withRoll(float roll, float sx) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    /** the charge scaling: a charged spec is 1.35x longer, broader and larger;
     * an uncharged one is returned untouched */
    public FlightSpec charged(boolean full) {
        if (!full) {
            return this;
        }
        // Only L, bodyL, rw and size grow. Ribbon, trail, burst and rays stay as they are. L 2
        // becomes 2.7.
        float k = 1.35f;
        return new FlightSpec(school, tier, L * k, bodyL * k, rw * k, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size * k);
    }

    /** base burst radius scaling: small uses the raw length, the other tiers at least 0.6 */
    public float burstScale() {
        // SMALL with L 0.4 gives 0.4, while MID with L 0.4 gives 0.6.
        return tier == Tier.SMALL ? L : Math.max(0.6f, L);
    }

    /** the after scalar, grown gently with length */
    public float afterOf() {
        // L is capped at 2.4, so the factor runs from 1 to 1.25. L 1.2 gives 1.125 × after.
        return (1f + 0.25f * Math.min(1f, L / 2.4f)) * after;
    }

    public boolean isFire() {
        // fxFire lets any school take the fire path.
        return school == School.FIRE || school == School.FRENZY
                || school == School.DEATH || fxFire;
    }

    /** marks the spec as fire-styled (see {@link #isFire()}) */
    public FlightSpec withFx(boolean fxFire) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    /** the overall size scale */
    public FlightSpec withSize(float size) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    public boolean isHoly() {
        return false;
    }

    public boolean isBlade() {
        return !figure.isBoxes();
    }

    public boolean isRing() {
        return figure == Figure.RING;
    }

    public void write(FriendlyByteBuf buf) {
        // The field order here must match read() exactly. Enum ordinals are sent as single bytes.
        buf.writeByte(school.ordinal());
        buf.writeByte(tier.ordinal());
        buf.writeFloat(L);
        buf.writeFloat(bodyL);
        buf.writeFloat(rw);
        buf.writeVarInt(ribbon);
        buf.writeFloat(trail);
        buf.writeVarInt(burst);
        buf.writeVarInt(rays);
        buf.writeFloat(smokeMul);
        buf.writeFloat(pool);
        buf.writeFloat(pillar);
        buf.writeFloat(after);
        buf.writeVarInt(afterburn);
        buf.writeVarInt(shatter);
        buf.writeByte(figure.ordinal());
        buf.writeFloat(tilt);
        buf.writeFloat(roll);
        buf.writeFloat(sx);
        buf.writeBoolean(streak);
        buf.writeBoolean(fxFire);
        buf.writeFloat(size);
    }

    public static FlightSpec read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in write() order.
        return new FlightSpec(
                School.byOrdinal(buf.readByte()), Tier.byOrdinal(buf.readByte()),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readFloat(),
                buf.readVarInt(), buf.readVarInt(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readVarInt(), Figure.byOrdinal(buf.readByte()), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(),
                buf.readBoolean(),
                buf.readFloat());
    }
}

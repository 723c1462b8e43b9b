/*
 * Models a crescent as 28 boxes placed in a local frame whose x axis is the flight direction, with
 * a size-scaled pulse driven by a spin phase. frame builds that orthonormal basis from a direction
 * and a roll angle. bounds converts each oriented column to a world box and merges the boxes
 * across positions and phases. hitFraction sweeps every column as an oriented box against a fixed
 * world box using separating-axis tests over four substeps. The grounded helpers use the lowest
 * bound to lift the crescent, or flatten its travel direction.
 */
package com.bk.arts.vfx.effect;

/** Voxel crescent geometry and oriented-box sweep tests. */
public final class CrescentGeometry {
    private CrescentGeometry() {
    }

    public record V(double x, double y, double z) {
        V add(V other) {
            return new V(x + other.x, y + other.y, z + other.z);
        }

        V sub(V other) {
            return new V(x - other.x, y - other.y, z - other.z);
        }

        V mul(double scale) {
            return new V(x * scale, y * scale, z * scale);
        }

        double dot(V other) {
            return x * other.x + y * other.y + z * other.z;
        }

        V cross(V other) {
            return new V(y * other.z - z * other.y, z * other.x - x * other.z,
                    x * other.y - y * other.x);
        }

        /**
         * A zero vector divides by zero here and yields non-finite components, which spread into
         * every result built from it.
         */
        V unit() {
            return mul(1.0 / Math.sqrt(dot(this)));
        }
    }

    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        V center() {
            return new V((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
        }

        V half() {
            return new V((maxX - minX) / 2.0, (maxY - minY) / 2.0, (maxZ - minZ) / 2.0);
        }

        Box union(Box other) {
            return new Box(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                    Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
        }
    }

    private static final V[] WORLD = {new V(1, 0, 0), new V(0, 1, 0), new V(0, 0, 1)};
    private static final int SUBSTEPS = 4;

    /**
     * Crossing with world Y is unsafe when x is nearly vertical (|y| > 0.95), so world Z is used
     * there instead. The up and side axes are then rolled about x by yaw. With x = (1,0,0) and yaw
     * 0 the basis is the identity.
     */
    static V[] frame(V unitX, double yaw) {
        V x = unitX.unit();
        V side = x.cross(Math.abs(x.y) > 0.95 ? WORLD[2] : WORLD[1]).unit();
        V y = side.cross(x);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        return new V[] {x, y.mul(cos).add(side.mul(sin)), y.mul(-sin).add(side.mul(cos))};
    }

    /**
     * parameter puts each slice centre on (-1,1), and depth follows a semicircle, so middle slices
     * reach further and are thicker. Slice 13 gives about 20.99 to 28.99, which becomes x from
     * 4.99 to 12.99 at size 32. beat is the sine over each 16-unit spin cycle: phase 8 stretches
     * length by 7% and thins width by 4%.
     */
    public static Box column(int slice, double size, double spinPhase) {
        if (slice < 0 || slice >= 28 || !Double.isFinite(size) || size <= 0
                || !Double.isFinite(spinPhase)) {
            throw new IllegalArgumentException("Invalid crescent column");
        }
        float parameter = (slice + 0.5F) / 28.0F * 2.0F - 1.0F;
        float depth = (float) Math.sqrt(Math.max(0.0F, 1.0F - parameter * parameter));
        float outerZ = 9.0F + 20.0F * depth;
        float innerZ = outerZ - (2.0F + 6.0F * depth);
        float half = parameter * parameter < 0.30F ? 0.5F : parameter * parameter < 0.65F ? 0.36F : 0.22F;
        double beat = Math.sin(Math.PI * (spinPhase / 16.0 - Math.floor(spinPhase / 16.0)));
        double longitudinal = size / 32.0 * (1.0 + 0.07 * beat);
        double transverse = size / 32.0 * (1.0 - 0.04 * beat);
        return new Box((innerZ - 16.0F) * longitudinal, -half * transverse,
                (slice - 14) * transverse, (outerZ - 16.0F) * longitudinal, half * transverse,
                (slice - 13) * transverse);
    }

    /**
     * At size 32 this returns about 12.99, the far end of a centre column.
     */
    public static double leadingEdgeOffset(double size) {
        return column(13, size, 0.0).maxX();
    }

    /**
     * Returns how far to lift the crescent so its lowest world y is at least margin + 0.025, never
     * negative. A centre at y 0 with a lowest point of -0.5 and margin 0 needs 0.525.
     */
    public static double groundClearance(double size, V unitX, double yaw, V center, double margin) {
        return Math.max(0.0, margin + 0.025 - bounds(size, unitX, yaw, center, center, 0.0).minY());
    }

    /**
     * Each slice covers phases spinPhase and spinPhase + 1, placed at both start and end; the
     * result is never null because the loop always runs.
     */
    public static Box bounds(double size, V unitX, double yaw, V start, V end, double spinPhase) {
        V[] local = frame(unitX, yaw);
        Box result = null;
        for (int slice = 0; slice < 28; slice++) {
            Box pose = column(slice, size, spinPhase)
                    .union(column(slice, size, spinPhase + 1.0));
            Box first = worldBounds(pose, local, start);
            Box second = worldBounds(pose, local, end);
            result = result == null ? first.union(second)
                    : result.union(first).union(second);
        }
        return result;
    }

    /**
     * Returns the earliest fraction of start to end at which any column touches world, or positive
     * infinity. The spin phase grows by one unit over the motion. Substeps that begin after a hit
     * already found cannot give an earlier one, so the loop stops. A hit at 0.5 inside step 1
     * gives 0.25 + 0.5 × 0.25 = 0.375.
     */
    public static double hitFraction(double size, V unitX, double yaw, V start, V end, double spinPhase,
            Box world) {
        V[] local = frame(unitX, yaw);
        V motion = end.sub(start);
        double first = Double.POSITIVE_INFINITY;
        for (int step = 0; step < SUBSTEPS; step++) {
            double t0 = step / (double) SUBSTEPS;
            double t1 = (step + 1) / (double) SUBSTEPS;
            if (t0 > first) {
                break;
            }
            for (int slice = 0; slice < 28; slice++) {
                Box swept = column(slice, size, spinPhase + t0)
                        .union(column(slice, size, spinPhase + t1));
                double hit = sweepBox(swept, local, start.add(motion.mul(t0)),
                        motion.mul(t1 - t0), world);
                if (Double.isFinite(hit)) {
                    first = Math.min(first, t0 + hit * (t1 - t0));
                }
            }
        }
        return first;
    }

    private static V world(V local, V[] basis) {
        return basis[0].mul(local.x).add(basis[1].mul(local.y)).add(basis[2].mul(local.z));
    }

    /**
     * Each world half-extent sums the absolute basis components weighted by the local half sizes,
     * which gives the tightest axis-aligned box around the rotated one.
     */
    private static Box worldBounds(Box box, V[] basis, V offset) {
        V center = world(box.center(), basis).add(offset);
        V half = box.half();
        double extentX = Math.abs(basis[0].x) * half.x + Math.abs(basis[1].x) * half.y
                + Math.abs(basis[2].x) * half.z;
        double extentY = Math.abs(basis[0].y) * half.x + Math.abs(basis[1].y) * half.y
                + Math.abs(basis[2].y) * half.z;
        double extentZ = Math.abs(basis[0].z) * half.x + Math.abs(basis[1].z) * half.y
                + Math.abs(basis[2].z) * half.z;
        return new Box(center.x - extentX, center.y - extentY, center.z - extentZ,
                center.x + extentX, center.y + extentY, center.z + extentZ);
    }

    /**
     * The separating-axis test uses 15 axes: 3 world, 3 local, and 9 cross products. Each axis
     * narrows the shared entry/exit interval, which starts at 0 to 1, and the target is treated as
     * fixed.
     */
    private static double sweepBox(Box localBox, V[] basis, V from, V velocity, Box target) {
        V relative = world(localBox.center(), basis).add(from).sub(target.center());
        V half = localBox.half();
        V targetHalf = target.half();
        double[] interval = {0.0, 1.0};
        for (V axis : WORLD) {
            if (!overlap(axis, basis, half, targetHalf, relative, velocity, interval)) {
                return Double.POSITIVE_INFINITY;
            }
        }
        for (V axis : basis) {
            if (!overlap(axis, basis, half, targetHalf, relative, velocity, interval)) {
                return Double.POSITIVE_INFINITY;
            }
        }
        for (V localAxis : basis) {
            for (V common : WORLD) {
                V axis = localAxis.cross(common);
                if (!overlap(axis, basis, half, targetHalf, relative, velocity, interval)) {
                    return Double.POSITIVE_INFINITY;
                }
            }
        }
        return interval[0];
    }

    private static boolean overlap(V axis, V[] basis, V half, V targetHalf, V relative, V velocity,
            double[] interval) {
        // A near-zero axis comes from parallel cross products and cannot separate anything. The
        // axes are not normalised, but radius, distance and speed all scale by the same length, so
        // the times are unaffected.
        if (axis.dot(axis) < 1.0e-16) {
            return true;
        }
        double radius = Math.abs(axis.dot(basis[0])) * half.x
                + Math.abs(axis.dot(basis[1])) * half.y
                + Math.abs(axis.dot(basis[2])) * half.z
                + Math.abs(axis.x) * targetHalf.x + Math.abs(axis.y) * targetHalf.y
                + Math.abs(axis.z) * targetHalf.z;
        double distance = relative.dot(axis);
        double speed = velocity.dot(axis);
        if (Math.abs(speed) < 1.0e-12) {
            return Math.abs(distance) <= radius + 1.0e-9;
        }
        // With radius 1, distance -3 and speed 4, overlap starts at t = 0.5 and ends at t = 1.0.
        double enter = (-radius - distance) / speed;
        double exit = (radius - distance) / speed;
        interval[0] = Math.max(interval[0], Math.min(enter, exit));
        interval[1] = Math.min(interval[1], Math.max(enter, exit));
        return interval[0] <= interval[1] + 1.0e-9;
    }

    /**
     * Returns the vertical offset that keeps the crescent the given clearance
     * above its start, using the lower of two spin phases.
     */
    public static double groundedOffset(double size, V unitX, double yaw,
                                        V start, double minimumClearance) {
        double first = bounds(size, unitX, yaw, start, start, 0.0).minY();
        double later = bounds(size, unitX, yaw, start, start, 8.0).minY();
        // Unlike groundClearance, this result is not clamped, so a crescent already high enough
        // gets a negative offset.
        return minimumClearance + 0.025 - Math.min(first, later);
    }

    /**
     * Flattens a non-rising authored direction onto the horizontal plane when
     * the crescent follows a grounded owner, falling back to the owner's facing.
     */
    public static V groundedDirection(V authored, V ownerFacing, boolean follows,
                                      boolean airborne) {
        // !(y >= 0) also treats a NaN y as non-rising. The owner's facing is used only when the
        // authored direction has no horizontal part. In any other case authored is returned
        // unchanged and not normalised.
        if (follows && !airborne && !(authored.y() >= 0.0)) {
            double horizontal = Math.hypot(authored.x(), authored.z());
            if (horizontal > 1.0e-6) {
                return new V(authored.x() / horizontal, 0.0, authored.z() / horizontal);
            }
            double ownerHorizontal = Math.hypot(ownerFacing.x(), ownerFacing.z());
            if (!Double.isFinite(ownerHorizontal) || ownerHorizontal <= 1.0e-6) {
                throw new IllegalArgumentException("Missing release facing");
            }
            return new V(ownerFacing.x() / ownerHorizontal, 0.0,
                    ownerFacing.z() / ownerHorizontal);
        }
        return authored;
    }
}

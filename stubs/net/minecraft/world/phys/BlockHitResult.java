// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.BlockHitResult): a ray's hit on a block face, or a
// miss at the ray's end.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    /**
     * No getter exposes blockPos or inside here, unlike Minecraft's getBlockPos and isInside.
     */
    private final BlockPos blockPos;
    private final boolean miss;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, location, direction, blockPos, inside);
    }
    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) { return new BlockHitResult(true, location, direction, pos, false); }

    /** The face hit (for a miss: the face the ray was heading at). */
    public Direction getDirection() { return direction; }
    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
    @Override public String toString() { return "BlockHitResult[" + getType() + " " + location + " " + direction + " " + blockPos + "]"; }
}

// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.Level): a flat world (stone with grass on top up to
// y=64, bedrock at the bottom of the build height), its entities, its game time, ray casts and block
// collisions against its blocks, its registries and damage sources, and its sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("dimension"),
            ResourceLocation.withDefaultNamespace("overworld"));
    public static final int GROUND_Y = 64;
    /** Chunks within this many chunks of the spawn chunk or of a player are loaded. */
    public static final int LOADED_CHUNK_RADIUS = 10;

    /**
     * Seeded with 0 here, so every run draws the same numbers, unlike Minecraft, whose level
     * random is created unseeded.
     */
    public final RandomSource random = RandomSource.create(0L);
    /** Whether this is the client's copy of the level. */
    public final boolean isClientSide;
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private DamageSources damageSources;

    protected Level(boolean clientSide) { this.isClientSide = clientSide; }

    public boolean isClientSide() { return isClientSide; }
    /**
     * This is always the overworld here, unlike Minecraft, which returns the level's own dimension
     * key.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public void advanceTime() { gameTime++; }
    public RegistryAccess registryAccess() { return RegistryAccess.server(); }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // Blocks.
    /** The top of the solid ground under (x, z). */
    public double groundHeight(double x, double z) { return GROUND_Y; }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    /** Bedrock at the bottom of the build height, stone up to the ground, grass on top, air above. */
    public BlockState getBlockState(BlockPos pos) {
        int top = Mth.floor(groundHeight(pos.getX() + 0.5, pos.getZ() + 0.5));
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= top) return Blocks.AIR.defaultBlockState();
        if (pos.getY() == getMinBuildHeight()) return Blocks.BEDROCK.defaultBlockState();
        return (pos.getY() == top - 1 ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
    }

    /** The collision shapes (in level coordinates) of every block whose cube meets the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        int x0 = Mth.floor(box.minX), x1 = Mth.floor(box.maxX), y0 = Mth.floor(box.minY), y1 = Mth.floor(box.maxY);
        int z0 = Mth.floor(box.minZ), z1 = Mth.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = Math.max(y0, getMinBuildHeight()); y <= Math.min(y1, getMaxBuildHeight()); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (shape.isEmpty()) continue;
                    VoxelShape placed = shape.move(x, y, z);
                    for (AABB b : placed.toAabbs()) {
                        if (b.intersects(box)) {
                            shapes.add(placed);
                            break;
                        }
                    }
                }
            }
        }
        return shapes;
    }

    /**
     * Casts the ray block by block (in the order it enters them) and stops at the first block whose shape it
     * meets: the hit point, the face entered and the block. A ray that starts inside a block hits it at the
     * start. A miss ends at the ray's end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = to.subtract(from);
        // A ray shorter than about 1e-7 that starts in a block hits that block here, unlike
        // Minecraft, which returns a miss whenever the start equals the end.
        if (d.lengthSqr() < 1.0E-14) {
            BlockPos at = BlockPos.containing(from);
            return shapeAt(at).isEmpty() ? BlockHitResult.miss(to, Direction.getNearest(d), at) : new BlockHitResult(from, Direction.UP, at, true);
        }
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        int guard = 0;
        while (guard++ < 4096) {
            BlockPos pos = new BlockPos(x, y, z);
            // The collision shape is used here, whatever block mode the context names, unlike
            // Minecraft, which takes the shape the mode picks and also tests the fluids the fluid
            // mode accepts.
            VoxelShape shape = shapeAt(pos);
            if (!shape.isEmpty()) {
                BlockHitResult hit = clipShape(shape.move(x, y, z), from, to, pos);
                if (hit != null) return hit;
            }
            double t = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (t > 1.0) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) { x += stepX; tMaxX += tDeltaX; }
            else if (tMaxY <= tMaxZ) { y += stepY; tMaxY += tDeltaY; }
            else { z += stepZ; tMaxZ += tDeltaZ; }
        }
        Direction heading = Direction.getNearest(d.x, d.y, d.z);
        return BlockHitResult.miss(to, heading.getOpposite(), BlockPos.containing(to));
    }

    private VoxelShape shapeAt(BlockPos pos) { return getBlockState(pos).getCollisionShape(this, pos); }

    private static BlockHitResult clipShape(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB box : shape.toAabbs()) {
            // The start point itself is tested and reported here, unlike Minecraft, which tests
            // and reports a point a thousandth of the way along the ray.
            if (box.contains(from)) return new BlockHitResult(from, Direction.getNearest(from.subtract(to)), pos, true);
            var point = box.clip(from, to);
            if (point.isEmpty()) continue;
            Vec3 p = point.get();
            double dist = p.distanceToSqr(from);
            if (dist < bestDist) {
                bestDist = dist;
                best = new BlockHitResult(p, faceOf(box, p), pos, false);
            }
        }
        return best;
    }

    /** The face of the box the point lies on. */
    private static Direction faceOf(AABB box, Vec3 p) {
        double[] gaps = {Math.abs(p.y - box.minY), Math.abs(p.y - box.maxY), Math.abs(p.z - box.minZ), Math.abs(p.z - box.maxZ),
                Math.abs(p.x - box.minX), Math.abs(p.x - box.maxX)};
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        int best = 0;
        for (int i = 1; i < gaps.length; i++) if (gaps[i] < gaps[best]) best = i;
        return faces[best];
    }

    // Chunks.
    /** Whether the chunk is loaded: near the spawn chunk (0, 0) or near a player. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        // A fixed square radius around spawn and around each player is used here, unlike
        // Minecraft, which asks its chunk source, whose loaded set follows tickets and view
        // distance.
        if (Math.max(Math.abs(chunkX), Math.abs(chunkZ)) <= LOADED_CHUNK_RADIUS) return true;
        for (Player p : players()) {
            int px = Mth.floor(p.getX()) >> 4, pz = Mth.floor(p.getZ()) >> 4;
            if (Math.max(Math.abs(chunkX - px), Math.abs(chunkZ - pz)) <= LOADED_CHUNK_RADIUS) return true;
        }
        return false;
    }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    // Entities.
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    /** A copy, so that ticking entities may add or remove others. */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public abstract List<? extends Player> players();

    // Sounds.
    public abstract void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
}

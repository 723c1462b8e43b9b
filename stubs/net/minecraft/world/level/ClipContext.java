// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.ClipContext): a ray from one point to another,
// what blocks and fluids stop it, and the entity casting it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    /**
     * Block and fluid modes are stored but never read here, unlike Minecraft, where they choose
     * the shape and the fluids that stop the ray.
     */
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Which block shape stops the ray (the flat level's blocks are full cubes for each). */
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    /** Which fluids stop the ray (the flat level has none). */
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}

// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.shapes.VoxelShape): a shape made of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    /**
     * Returns the one unmodifiable list the shape holds, unlike Minecraft, which builds a new list
     * on each call.
     */
    public List<AABB> toAabbs() { return boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public VoxelShape move(double dx, double dy, double dz) { return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList()); }
    @Override public String toString() { return "VoxelShape" + boxes; }
}

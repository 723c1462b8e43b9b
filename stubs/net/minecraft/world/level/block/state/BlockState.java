// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.state.BlockState): a block with its
// (here: no) properties; its collision shape is the full cube for a colliding block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean isAir() { return block.isAir(); }
    public boolean isSolid() { return block.hasCollision(); }
    /**
     * Any colliding block gives the full cube here, and level and pos are ignored; in Minecraft
     * each block supplies its own shape.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.hasCollision() ? Shapes.block() : Shapes.empty(); }
    @Override public String toString() { return "Block" + block.toString().substring("Block".length()); }
}

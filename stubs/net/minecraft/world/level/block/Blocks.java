// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Blocks): the vanilla blocks the flat level
// is made of and the mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    /**
     * Every entry is a plain Block that keeps only collision, air and strength, whereas Minecraft
     * uses subclasses such as AirBlock, GrassBlock and MagmaBlock, with sounds and map colours.
     */
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5F, 6.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of().strength(0.5F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Block.Properties.of().strength(3.0F, 6.0F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Block.Properties.of().strength(0.5F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Block.Properties.of().strength(50.0F, 1200.0F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Block.Properties.of().strength(2.0F, 6.0F)));
    public static final Block SCULK = register("sculk", new Block(Block.Properties.of().strength(0.2F)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Block.Properties.of().strength(0.5F)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1.0F, 3600000.0F)));

    private Blocks() {}

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), block);
    }
}

// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Block): a kind of block, with whether it
// collides and its one default state. Registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        // Each block here has exactly one state, built with the block; Minecraft's Block builds a
        // StateDefinition holding every combination of its state properties.
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean hasCollision() { return properties.hasCollision; }
    public boolean isAir() { return properties.air; }
    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "?" : id) + "}";
    }

    public static class Properties {
        boolean hasCollision = true, air;
        float destroyTime, explosionResistance;

        public static Properties of() { return new Properties(); }
        public Properties air() { air = true; hasCollision = false; return this; }
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }
        public Properties strength(float strength) { return strength(strength, strength); }
    }
}

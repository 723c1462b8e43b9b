// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.MobCategory): spawn categories of entity types.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC }

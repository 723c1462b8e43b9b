// Stand-in for Minecraft 1.21.1 (net.minecraft.ChatFormatting): the text colours the mod uses.
package net.minecraft;

/**
 * Only six of the game's formatting codes exist here.
 */
public enum ChatFormatting { AQUA, DARK_GRAY, GOLD, GRAY, YELLOW, RED }

// Stand-in for Minecraft 1.21.1 (net.minecraft.network.RegistryFriendlyByteBuf): the play-phase buffer.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}

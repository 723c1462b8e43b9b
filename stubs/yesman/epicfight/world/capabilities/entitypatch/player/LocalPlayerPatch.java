// Stand-in for Epic Fight (LocalPlayerPatch): the patch of the client's own player; its animator is a client
// animator.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.client.player.LocalPlayer;

public class LocalPlayerPatch extends PlayerPatch<LocalPlayer> {
    public LocalPlayerPatch(LocalPlayer original) { super(original); }
}

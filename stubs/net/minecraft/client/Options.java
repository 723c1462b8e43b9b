// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Options): the client's settings: the vanilla key
// mappings, every registered mapping, and the sound volumes per category.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";

    public final KeyMapping keyUp = inGame(new KeyMapping("key.forward", 87, MOVEMENT));
    public final KeyMapping keyLeft = inGame(new KeyMapping("key.left", 65, MOVEMENT));
    public final KeyMapping keyDown = inGame(new KeyMapping("key.back", 83, MOVEMENT));
    public final KeyMapping keyRight = inGame(new KeyMapping("key.right", 68, MOVEMENT));
    public final KeyMapping keyJump = inGame(new KeyMapping("key.jump", 32, MOVEMENT));
    public final KeyMapping keyShift = inGame(new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, MOVEMENT));
    public final KeyMapping keySprint = inGame(new KeyMapping("key.sprint", InputConstants.KEY_LCONTROL, MOVEMENT));
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, INVENTORY);
    public final KeyMapping keyAttack = inGame(new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, GAMEPLAY));
    public final KeyMapping keyUse = inGame(new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, GAMEPLAY));
    public final KeyMapping keyPickItem = inGame(new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_MIDDLE, GAMEPLAY));

    /** Every key mapping: the vanilla ones, then those registered by mods (RegisterKeyMappingsEvent). */
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint,
            keyInventory, keyPickItem};

    private final Map<SoundSource, OptionInstance<Double>> soundVolumes = new EnumMap<>(SoundSource.class);
    /** F1: the HUD is hidden. */
    public boolean hideGui;

    public Options() {
        for (SoundSource source : SoundSource.values()) {
            // Every volume stays at full, where the game reads the volumes from its saved options.
            soundVolumes.put(source, new OptionInstance<>("soundCategory." + source.name().toLowerCase(java.util.Locale.ROOT), 1.0));
        }
    }

    private static KeyMapping inGame(KeyMapping mapping) {
        mapping.setKeyConflictContext(KeyConflictContext.IN_GAME);
        return mapping;
    }

    /** The category's volume setting, 0 to 1. */
    public float getSoundSourceVolume(SoundSource source) { return soundVolumes.get(source).get().floatValue(); }
}

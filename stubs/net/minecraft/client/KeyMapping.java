// Stand-in for Minecraft 1.21.1 with NeoForge's additions (net.minecraft.client.KeyMapping): a named key
// binding with its key, down state and queued clicks, its conflict context and modifier.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    /** Every mapping made, by name. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private IKeyConflictContext conflictContext;
    private KeyModifier keyModifier;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keysym, String category) {
        this(name, InputConstants.Type.KEYSYM, keysym, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Key key, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = key;
        this.key = key;
        this.conflictContext = context;
        this.keyModifier = modifier;
        ALL.put(name, this);
    }

    /** Mappings bound to the key, as the input handlers find them. */
    public static List<KeyMapping> bound(InputConstants.Key key) {
        List<KeyMapping> found = new ArrayList<>();
        for (KeyMapping mapping : ALL.values()) if (mapping.key.equals(key)) found.add(mapping);
        return found;
    }

    /** A press of the key: one click queued on each mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : bound(key)) mapping.clickCount++;
    }

    /** The key went down or up: each mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : bound(key)) mapping.setDown(held);
    }

    /** Every mapping follows the keys held now (after a screen closes). */
    public static void setAll() {
        // Mouse-button mappings are set here too, where the game's setAll updates only keyboard
        // (keysym) mappings.
        for (KeyMapping mapping : ALL.values()) mapping.setDown(!mapping.isUnbound() && InputConstants.isHeld(mapping.key));
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) mapping.release();
    }

    public static Map<String, KeyMapping> all() { return ALL; }

    /** Down only while its context and modifier are active. */
    public boolean isDown() { return isDown && isConflictContextAndModifierActive(); }

    public void setDown(boolean down) { this.isDown = down; }

    /** Takes one queued click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public boolean matches(int keysym, int scancode) {
        if (keysym == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public boolean isConflictContextAndModifierActive() {
        return conflictContext.isActive() && keyModifier.isActive(conflictContext);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }
    public void setKeyConflictContext(IKeyConflictContext context) { this.conflictContext = context; }

    /** The key's name as shown in menus and tooltips. */
    public Component getTranslatedKeyMessage() {
        if (keyModifier == KeyModifier.NONE) return key.getDisplayName();
        // The modifier names are fixed English words here, where NeoForge builds this text from
        // translated components.
        String modifier = switch (keyModifier) {
            case CONTROL -> "Ctrl";
            case SHIFT -> "Shift";
            case ALT -> "Alt";
            default -> "";
        };
        return Component.literal(modifier + " + " + key.getDisplayName().getString());
    }

    @Override public int compareTo(KeyMapping other) {
        // Categories sort by their name strings and mappings by raw name, where the game uses its
        // fixed category order and compares translated names.
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }

    @Override public String toString() { return name + "=" + key.getName(); }
}

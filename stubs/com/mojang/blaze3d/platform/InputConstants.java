// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.platform.InputConstants): key and mouse-button ids
// (GLFW codes), their kinds and names, and which keys are held right now.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int REPEAT = 2;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final int KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344, KEY_RCONTROL = 345, KEY_RALT = 346;

    /** Named keyboard keys (GLFW keysyms) and the English text shown for them; a holder of its own, so
     *  that making a Key never starts this class's initialisation. */
    private static final class Names {
        static final Map<Integer, String[]> NAMED = new HashMap<>();
        static {
            named(32, "space", "Space"); named(39, "apostrophe", "'"); named(44, "comma", ",");
            named(45, "minus", "-"); named(46, "period", "."); named(47, "slash", "/");
            named(59, "semicolon", ";"); named(61, "equal", "="); named(91, "left.bracket", "[");
            named(92, "backslash", "\\"); named(93, "right.bracket", "]"); named(96, "grave.accent", "`");
            named(256, "escape", "Escape"); named(257, "enter", "Enter"); named(258, "tab", "Tab");
            named(259, "backspace", "Backspace"); named(260, "insert", "Insert"); named(261, "delete", "Delete");
            named(262, "right", "Right Arrow"); named(263, "left", "Left Arrow"); named(264, "down", "Down Arrow");
            named(265, "up", "Up Arrow"); named(266, "page.up", "Page Up"); named(267, "page.down", "Page Down");
            named(268, "home", "Home"); named(269, "end", "End"); named(280, "caps.lock", "Caps Lock");
            named(KEY_LSHIFT, "left.shift", "Left Shift"); named(KEY_LCONTROL, "left.control", "Left Control");
            named(KEY_LALT, "left.alt", "Left Alt"); named(KEY_RSHIFT, "right.shift", "Right Shift");
            named(KEY_RCONTROL, "right.control", "Right Control"); named(KEY_RALT, "right.alt", "Right Alt");
            for (int f = 1; f <= 25; f++) named(289 + f, "f" + f, "F" + f);
            for (int n = 0; n <= 9; n++) named(320 + n, "keypad." + n, "Keypad " + n);
        }

        private static void named(int code, String name, String shown) { NAMED.put(code, new String[] {name, shown}); }
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Keys and buttons held down now, as the keyboard and mouse handlers report them. */
    private static final Set<Key> HELD = new HashSet<>();

    private InputConstants() {}

    public static Key getKey(int keysym, int scancode) {
        return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym);
    }

    /** Parses a saved key name such as "key.keyboard.v" or "key.mouse.right". */
    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            for (Key key : type.keys.values()) if (key.getName().equals(name)) return key;
        }
        if (name.startsWith("key.mouse.")) {
            String rest = name.substring("key.mouse.".length());
            return switch (rest) {
                case "left" -> Type.MOUSE.getOrCreate(0);
                case "right" -> Type.MOUSE.getOrCreate(1);
                case "middle" -> Type.MOUSE.getOrCreate(2);
                default -> Type.MOUSE.getOrCreate(Integer.parseInt(rest) - 1);
            };
        }
        if (name.startsWith("key.keyboard.")) {
            String rest = name.substring("key.keyboard.".length());
            for (Map.Entry<Integer, String[]> e : Names.NAMED.entrySet()) if (e.getValue()[0].equals(rest)) return Type.KEYSYM.getOrCreate(e.getKey());
            if (rest.length() == 1) return Type.KEYSYM.getOrCreate(Character.toUpperCase(rest.charAt(0)));
        }
        // Minecraft's getKey(String) throws IllegalArgumentException for a name it cannot resolve;
        // this stub returns UNKNOWN instead.
        return UNKNOWN;
    }

    /** Called by the keyboard and mouse handlers when a key or button goes down or up. */
    public static void setHeld(Key key, boolean held) {
        // Minecraft's InputConstants has no setHeld or isHeld; it reads held state from GLFW
        // through isKeyDown with a window handle, whereas here the state is whatever the callers
        // last set.
        if (held) HELD.add(key); else HELD.remove(key);
    }

    public static boolean isHeld(Key key) { return HELD.contains(key); }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            this.name = nameOf(type, value);
        }

        private static String nameOf(Type type, int value) {
            if (value == -1) return "key.keyboard.unknown";
            return switch (type) {
                case MOUSE -> "key.mouse." + switch (value) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(value + 1);
                };
                case SCANCODE -> "scancode." + value;
                case KEYSYM -> {
                    String[] named = Names.NAMED.get(value);
                    if (named != null) yield "key.keyboard." + named[0];
                    if ((value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')) {
                        yield "key.keyboard." + String.valueOf((char) value).toLowerCase(Locale.ROOT);
                    }
                    yield "key.keyboard." + value;
                }
            };
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        /** The language entry for the key when one is loaded, else its English name. */
        public Component getDisplayName() {
            if (standin.Language.has(name)) return Component.translatable(name);
            return Component.literal(shownName());
        }

        private String shownName() {
            if (value == -1) return "Not Bound";
            return switch (type) {
                case MOUSE -> switch (value) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (value + 1);
                };
                case SCANCODE -> "Scancode " + value;
                case KEYSYM -> {
                    String[] named = Names.NAMED.get(value);
                    if (named != null) yield named[1];
                    if ((value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')) yield String.valueOf((char) value);
                    yield "Key " + value;
                }
            };
        }

        @Override public String toString() { return name; }
    }
}

// Stand-in for NeoForge (net.neoforged.neoforge.client.event.InputEvent): key and mouse-button input,
// posted on the game bus by the keyboard and mouse handlers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** A key went down, up or repeated (action: InputConstants.PRESS, RELEASE or REPEAT). */
    public static class Key extends InputEvent {
        /**
         * This stub has no getter for modifiers, unlike NeoForge's getModifiers().
         */
        private final int key, scanCode, action, modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }

    public abstract static class MouseButton extends InputEvent {
        /**
         * This stub has no getter for modifiers, unlike NeoForge's getModifiers().
         */
        private final int button, action, modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }

        /** Before the game handles the button; cancelling it stops the game from seeing it. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
        }

        /** After the game has handled the button. */
        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) { super(button, action, modifiers); }
        }
    }
}

/*
 * Turns client input into ordered WeaponArtPacket messages. The two trigger bindings become
 * ART_PRESS/ART_RELEASE. The use key becomes RIGHT_CLICK or ALT_CLICK, paired with RIGHT_RELEASE.
 * The attack key becomes a special attack with ATTACK_RELEASE when the held item's art captures
 * attacks. Input events between ticks record state changes into edge queues (triggerEdges for the
 * trigger, ClickEdges for use and attack), and onClientTick drains them in order, so a press and
 * release inside one tick both reach the server. Each queue is tied to a player and level and is
 * reset when either changes.
 */
package com.bk.arts.client;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.RosterArtControls;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.network.WeaponArtPacket;
import com.bk.arts.portable.PortableArtSkill;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Client input for the weapon arts: the art trigger bindings, plus use and
 * attack presses, turned into ordered press/release packets for the server.
 */
public final class ArtKeybinds {
    private static final String CATEGORY = "key.categories.bks_weapon_arts";

    /**
     * Either binding being down counts as the trigger being down; TRIGGER_2 is a keyboard
     * alternative to the mouse default.
     */
    public static final KeyMapping TRIGGER_1 = new KeyMapping(
            "key.bks_weapon_arts.trigger_1", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, 3, CATEGORY);
    public static final KeyMapping TRIGGER_2 = new KeyMapping(
            "key.bks_weapon_arts.trigger_2", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 86, CATEGORY);

    /**
     * Read once at class load. When true, the trigger bindings are neither registered nor polled
     * here, and both trigger event handlers return early.
     */
    public static final boolean DRIVEN_BY_SPELLCRAFT = ModList.get().isLoaded("bks_spellcraft");

    /**
     * Last trigger state reported to the server; comparing against it keeps ART_PRESS and
     * ART_RELEASE strictly alternating.
     */
    private static boolean artWasDown = false;
    /**
     * Trigger states seen since the last poll, oldest first; triggerEdgeCount says how many are
     * valid.
     */
    private static final boolean[] triggerEdges = new boolean[64];
    private static int triggerEdgeCount;
    /**
     * State the trigger queue was last advanced to. queueTriggerState records only a change from
     * it.
     */
    private static boolean triggerObservedDown;
    // Set when an input event touched the trigger since the last poll; a
    // consumed click without such an event is replayed as a tap.
    private static boolean triggerEventObserved;
    /**
     * Player and level the trigger queue belongs to; a mismatch with the current ones forces a
     * reset.
     */
    private static Player triggerPlayer;
    private static ClientLevel triggerLevel;
    /**
     * True while a use press was sent and its release is still owed. It is set only when
     * sendRightClickTracked actually sent a packet.
     */
    private static boolean useWasDown = false;
    private static final ClickEdges useEdges = new ClickEdges();
    private static final ClickEdges attackEdges = new ClickEdges();
    /**
     * Attack counterpart of useWasDown.
     */
    private static boolean attackWasDown;

    private ArtKeybinds() {}

    public static void register(RegisterKeyMappingsEvent event) {
        // With Spellcraft loaded the trigger is not registered here.
        if (DRIVEN_BY_SPELLCRAFT) return;
        event.register(TRIGGER_1);
        event.register(TRIGGER_2);
    }

    private static void captureUse(Minecraft minecraft) {
        if (!canQueueUsePress(minecraft)) {
            useEdges.reset(minecraft, minecraft.options.keyUse.isDown());
            return;
        }
        useEdges.capture(minecraft, minecraft.options.keyUse.isDown(), true);
    }

    /**
     * Outside the world, the queue is rebased on the physical attack button. Inside it,
     * eligibility is specialAttack, so with any other item the captured edge is dropped at once
     * while the button state is still tracked.
     */
    private static void captureAttack(Minecraft minecraft, boolean down) {
        if (minecraft.player == null || minecraft.level == null || minecraft.screen != null) {
            attackEdges.reset(minecraft, physicalAttackDown(minecraft));
            return;
        }
        attackEdges.capture(minecraft, down, specialAttack(minecraft.player));
    }

    /**
     * Moon weapons capture attack only while in a stance. Other items capture it when their
     * redirected stamped art is elemental strike, ghostflame ignition, or one RosterArtControls
     * accepts. sendSpecialAttack repeats these tests to choose the packet, so the two must stay in
     * step.
     */
    private static boolean specialAttack(Player player) {
        ItemStack held = player.getMainHandItem();
        if (WeaponArts.isMoonWeapon(held)) return StanceTracker.isInStance(player);
        String art = PortableArts.redirect(ArtStamp.get(held));
        return "bks_weapon_arts:elemental_strike".equals(art)
                || "bks_weapon_arts:ghostflame_ignition".equals(art)
                || RosterArtControls.capturesAttack(art);
    }

    @SubscribeEvent
    public static void onTriggerMouse(InputEvent.MouseButton.Post event) {
        // Returns when Spellcraft drives the trigger or the action is neither PRESS nor RELEASE,
        // such as a key repeat.
        if (DRIVEN_BY_SPELLCRAFT || event.getAction() != InputConstants.PRESS
                && event.getAction() != InputConstants.RELEASE) return;
        if (TRIGGER_1.matchesMouse(event.getButton()) || TRIGGER_2.matchesMouse(event.getButton())) {
            captureTrigger(Minecraft.getInstance());
        }
    }

    @SubscribeEvent
    public static void onTriggerKey(InputEvent.Key event) {
        if (DRIVEN_BY_SPELLCRAFT || event.getAction() != InputConstants.PRESS
                && event.getAction() != InputConstants.RELEASE) return;
        if (TRIGGER_1.matches(event.getKey(), event.getScanCode())
                || TRIGGER_2.matches(event.getKey(), event.getScanCode())) {
            captureTrigger(Minecraft.getInstance());
        }
    }

    private static boolean triggerDown() {
        return TRIGGER_1.isDown() || TRIGGER_2.isDown();
    }

    /**
     * Rebinds the trigger queue, empties it and sets the baseline to down. artWasDown is cleared
     * without sending a release, so a caller that owes one must call releaseTrigger first.
     */
    private static void resetTrigger(Player player, ClientLevel level, boolean down) {
        triggerPlayer = player;
        triggerLevel = level;
        triggerEdgeCount = 0;
        triggerEventObserved = false;
        triggerObservedDown = down;
        artWasDown = false;
    }

    /**
     * Convert one input event's final observable state into an ordered edge,
     * since several transitions can arrive before the next client tick.
     */
    private static void captureTrigger(Minecraft minecraft) {
        if (minecraft.player != null && minecraft.level != null && minecraft.screen == null) {
            // A new player or level starts a fresh edge queue.
            if (triggerPlayer != minecraft.player || triggerLevel != minecraft.level) {
                // A baseline of false means a trigger already held on entering the new world is
                // queued as a press by the next line. Draining discards clicks counted for the old
                // context.
                resetTrigger(minecraft.player, minecraft.level, false);
                drainTriggerClicks();
            }
            triggerEventObserved = true;
            queueTriggerState(triggerDown());
            return;
        }
        if (triggerPlayer != minecraft.player || triggerLevel != minecraft.level) {
            resetTrigger(minecraft.player, minecraft.level, triggerDown());
        }
        // Outside the world only a release of an art already reported down
        // stays queued; the current key state becomes the new baseline.
        triggerEdgeCount = artWasDown ? 1 : 0;
        if (artWasDown) triggerEdges[0] = false;
        triggerEventObserved = true;
        triggerObservedDown = triggerDown();
    }

    private static void queueTriggerState(boolean down) {
        // Only real changes are recorded. From a baseline of up, the sequence down, up, down
        // yields edges [true, false, true], and a repeated down adds nothing.
        if (down == triggerObservedDown) return;
        triggerObservedDown = down;
        if (triggerEdgeCount < triggerEdges.length) {
            triggerEdges[triggerEdgeCount++] = down;
        } else {
            // On overflow the newest state replaces the last slot, so the queue still ends on the
            // current state even though intermediate edges are lost.
            triggerEdges[triggerEdges.length - 1] = down;
        }
    }

    /**
     * Empties the consumeClick counters of both bindings. The return value tells pollTrigger that
     * a click happened even if no input event reached this class.
     */
    private static boolean drainTriggerClicks() {
        boolean drained = false;
        while (TRIGGER_1.consumeClick()) drained = true;
        while (TRIGGER_2.consumeClick()) drained = true;
        return drained;
    }

    /**
     * Use presses are queued only in a world, with no screen open, and while the use key's
     * conflict context and modifier are active.
     */
    private static boolean canQueueUsePress(Minecraft minecraft) {
        return minecraft.player != null && minecraft.level != null && minecraft.screen == null
                && minecraft.options.keyUse.isConflictContextAndModifierActive();
    }

    /**
     * On an attack press, a moon weapon in a stance sends RIGHT_CLICK with the held movement
     * directions. Other items send ATTACK_CLICK only for the arts specialAttack accepts.
     */
    private static void sendSpecialAttack(Minecraft minecraft, Player player) {
        ItemStack held = player.getMainHandItem();
        if (WeaponArts.isMoonWeapon(held)) {
            if (StanceTracker.isInStance(player)) {
                WeaponArtPacket.send(ArtInput.RIGHT_CLICK, heldDirections(minecraft));
            }
            return;
        }
        String art = PortableArts.redirect(ArtStamp.get(held));
        if ("bks_weapon_arts:elemental_strike".equals(art)
                || "bks_weapon_arts:ghostflame_ignition".equals(art)
                || RosterArtControls.capturesAttack(art)) {
            WeaponArtPacket.send(ArtInput.ATTACK_CLICK, 0);
        }
    }

    private static void pollTrigger() {
        Minecraft minecraft = Minecraft.getInstance();
        if (triggerPlayer != minecraft.player || triggerLevel != minecraft.level) {
            // Dimension, death, and respawn replace the player without a key
            // event. Only a held state carried over from a prior session may
            // hide a lost release; on the very first tick the key may simply
            // have been held already.
            boolean priorSession = triggerPlayer != null || triggerLevel != null;
            resetTrigger(minecraft.player, minecraft.level,
                    priorSession && triggerDown());
            if (priorSession) drainTriggerClicks();
        }
        // keyObserved is true when either binding counted a click since the last poll.
        boolean keyObserved = drainTriggerClicks();
        boolean eventObserved = triggerEventObserved;
        // Queues the current state as a final edge, which covers a change that arrived without any
        // input event.
        queueTriggerState(triggerDown());
        int transitions = triggerEdgeCount;
        // Edges are replayed in order, and an edge equal to artWasDown sends nothing. Example:
        // artWasDown false with edges [true, false] sends ART_PRESS then ART_RELEASE in this one
        // tick.
        for (int i = 0; i < transitions; i++) {
            boolean down = triggerEdges[i];
            if (down != artWasDown) {
                WeaponArtPacket.send(down ? ArtInput.ART_PRESS : ArtInput.ART_RELEASE);
                artWasDown = down;
            }
        }
        triggerEdgeCount = 0;
        triggerEventObserved = false;
        // A consumed click that produced no observed edge or input event is
        // replayed as an instant tap.
        if (transitions == 0 && !eventObserved && keyObserved
                && !triggerObservedDown && !artWasDown) {
            WeaponArtPacket.send(ArtInput.ART_PRESS);
            WeaponArtPacket.send(ArtInput.ART_RELEASE);
        }
    }

    private static void releaseTrigger() {
        // Sends the release owed for a reported press; does nothing if no press was reported.
        if (artWasDown) {
            artWasDown = false;
            WeaponArtPacket.send(ArtInput.ART_RELEASE);
        }
    }

    /**
     * Moon weapons send ALT_CLICK only while in a stance. Other items send RIGHT_CLICK with the
     * held directions when the player has a weapon art or the stamped art maps to a
     * PortableArtSkill.
     */
    private static void sendRightClick(Minecraft minecraft, Player player) {
        if (WeaponArts.isMoonWeapon(player.getMainHandItem())) {
            if (StanceTracker.isInStance(player)) WeaponArtPacket.send(ArtInput.ALT_CLICK, 0);
            return;
        }
        String held = PortableArts.redirect(ArtStamp.get(player.getMainHandItem()));
        if (WeaponArts.artOf(player) != null || ArtCatalogue.skill(held) instanceof PortableArtSkill) {
            WeaponArtPacket.send(ArtInput.RIGHT_CLICK, heldDirections(minecraft));
        }
    }

    /**
     * Reads the attack binding's physical state through GLFW instead of the key mapping's pressed
     * flag. An unbound keyboard key (-1) reads as up.
     */
    private static boolean physicalAttackDown(Minecraft minecraft) {
        InputConstants.Key key = minecraft.options.keyAttack.getKey();
        long window = minecraft.getWindow().getWindow();
        if (key.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
        }
        return key.getValue() != -1
                && GLFW.glfwGetKey(window, key.getValue()) == GLFW.GLFW_PRESS;
    }

    /**
     * Bit mask of held movement keys. W and D held gives DIR_W | DIR_D, and no keys gives 0.
     */
    private static int heldDirections(Minecraft minecraft) {
        int directions = 0;
        if (minecraft.options.keyUp.isDown()) directions |= ArtInput.DIR_W;
        if (minecraft.options.keyDown.isDown()) directions |= ArtInput.DIR_S;
        if (minecraft.options.keyLeft.isDown()) directions |= ArtInput.DIR_A;
        if (minecraft.options.keyRight.isDown()) directions |= ArtInput.DIR_D;
        return directions;
    }

    /**
     * Eligibility here depends only on context, so edges captured in the world with no screen are
     * kept until the poll. Otherwise the queue is rebased on the current use-key state.
     */
    private static void captureUse(Minecraft minecraft, boolean down) {
        if (!canQueueUsePress(minecraft)) {
            useEdges.reset(minecraft, minecraft.options.keyUse.isDown());
            return;
        }
        useEdges.capture(minecraft, down, true);
    }

    /** Per-tick polling; releases everything while a screen is open or the window is inactive. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // With no player, every queue is emptied and all owed releases are forgotten without
        // sending packets.
        if (player == null) {
            resetTrigger(null, null, false);
            drainTriggerClicks();
            artWasDown = false;
            useWasDown = false;
            attackWasDown = false;
            useEdges.reset(minecraft, minecraft.options.keyUse.isDown());
            attackEdges.reset(minecraft, physicalAttackDown(minecraft));
            return;
        }
        // Releases owed for use and attack are sent before their flags clear.
        if (minecraft.screen != null || !minecraft.isWindowActive()) {
            useEdges.reset(minecraft, minecraft.options.keyUse.isDown());
            attackEdges.reset(minecraft, physicalAttackDown(minecraft));
            if (useWasDown) WeaponArtPacket.send(ArtInput.RIGHT_RELEASE, 0);
            if (attackWasDown) {
                WeaponArtPacket.send(ArtInput.ATTACK_RELEASE, 0);
            }
            useWasDown = false;
            attackWasDown = false;
            // If the player or level changed, this reset also clears artWasDown, so no release is
            // sent for a press reported under the old one.
            if (triggerPlayer != player || triggerLevel != minecraft.level) {
                resetTrigger(player, minecraft.level, triggerDown());
            }
            releaseTrigger();
            // Rebasing on triggerDown means a trigger still held after the screen closes is not
            // sent again until it is released and pressed. Draining stops a counted click from
            // being replayed as a tap.
            resetTrigger(player, minecraft.level, triggerDown());
            drainTriggerClicks();
            return;
        }
        // With Spellcraft loaded the trigger is not polled here.
        if (!DRIVEN_BY_SPELLCRAFT) pollTrigger();
        // Use is polled before attack, so within one tick a right-click packet precedes an attack
        // packet.
        pollRightClick(minecraft, player);
        pollAttack(minecraft, player);
    }

    /** Capture use and attack key presses and releases between ticks. */
    @SubscribeEvent
    public static void onUseKeyPress(InputEvent.Key event) {
        if (event.getAction() != InputConstants.PRESS && event.getAction() != InputConstants.RELEASE) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Use and attack are checked independently, so one event bound to both feeds both queues.
        if (minecraft.options.keyUse.matches(event.getKey(), event.getScanCode())) {
            captureUse(minecraft, event.getAction() == InputConstants.PRESS);
        }
        InputConstants.Key attack = minecraft.options.keyAttack.getKey();
        // The attack binding is compared by its own type: a keysym against the key code, a
        // scancode against the scan code. Mouse attack bindings are handled in onUseMousePress.
        if ((attack.getType() == InputConstants.Type.KEYSYM && attack.getValue() == event.getKey())
                || (attack.getType() == InputConstants.Type.SCANCODE && attack.getValue() == event.getScanCode())) {
            captureAttack(minecraft, event.getAction() == InputConstants.PRESS);
        }
    }

    @SubscribeEvent
    public static void onUseMousePress(InputEvent.MouseButton.Post event) {
        if (event.getAction() != InputConstants.PRESS && event.getAction() != InputConstants.RELEASE) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.keyUse.matchesMouse(event.getButton())) {
            captureUse(minecraft, event.getAction() == InputConstants.PRESS);
        }
        InputConstants.Key attack = minecraft.options.keyAttack.getKey();
        if (attack.getType() == InputConstants.Type.MOUSE && attack.getValue() == event.getButton()) {
            captureAttack(minecraft, event.getAction() == InputConstants.PRESS);
        }
    }

    private static void pollAttack(Minecraft minecraft, Player player) {
        boolean special = specialAttack(player);
        // When the held item does not capture attacks, the queued edges are dropped but the button
        // state is still tracked.
        int transitions = attackEdges.poll(minecraft, physicalAttackDown(minecraft), special);
        for (int index = 0; index < transitions; index++) {
            boolean down = attackEdges.values[index];
            // attackWasDown follows every edge even when sendSpecialAttack sent nothing, so the
            // matching release still sends ATTACK_RELEASE.
            if (down && !attackWasDown) sendSpecialAttack(minecraft, player);
            else if (!down && attackWasDown) {
                WeaponArtPacket.send(ArtInput.ATTACK_RELEASE, 0);
            }
            attackWasDown = down;
        }
        // Switching to an item that does not capture attacks while the button is held sends the
        // owed release at once.
        if (!special && attackWasDown) {
            WeaponArtPacket.send(ArtInput.ATTACK_RELEASE, 0);
            attackWasDown = false;
        }
    }

    private static void pollRightClick(Minecraft minecraft, Player player) {
        boolean eligible = canQueueUsePress(minecraft);
        // Queued edges are returned only while use presses can be queued; otherwise they are
        // dropped.
        int transitions = useEdges.poll(minecraft, minecraft.options.keyUse.isDown(), eligible);
        for (int index = 0; index < transitions; index++) {
            boolean down = useEdges.values[index];
            if (down && !useWasDown) {
                // useWasDown follows what was sent, not the key. A press that sent nothing leaves
                // it false, so its release sends no RIGHT_RELEASE.
                useWasDown = sendRightClickTracked(minecraft, player);
            } else if (!down && useWasDown) {
                WeaponArtPacket.send(ArtInput.RIGHT_RELEASE, 0);
                useWasDown = false;
            }
        }
        // Leaving the eligible context while use is held sends the owed release.
        if (!eligible && useWasDown) {
            WeaponArtPacket.send(ArtInput.RIGHT_RELEASE, 0);
            useWasDown = false;
        }
    }

    /** Like sendRightClick, but reports whether a press was sent. */
    private static boolean sendRightClickTracked(Minecraft minecraft, Player player) {
        if (WeaponArts.isMoonWeapon(player.getMainHandItem())) {
            if (!StanceTracker.isInStance(player)) return false;
            WeaponArtPacket.send(ArtInput.ALT_CLICK, 0);
            return true;
        }
        String held = PortableArts.redirect(ArtStamp.get(player.getMainHandItem()));
        if (WeaponArts.artOf(player) == null && !(ArtCatalogue.skill(held) instanceof PortableArtSkill)) {
            return false;
        }
        WeaponArtPacket.send(ArtInput.RIGHT_CLICK, heldDirections(minecraft));
        return true;
    }

    /** Chronological state of one physical button between world polls. */
    private static final class ClickEdges {
        /**
         * Player and level this queue belongs to; capture and poll reset it when either differs.
         */
        Player player;
        ClientLevel level;
        /**
         * Last recorded button state; state only records a change from it.
         */
        boolean down;
        int presses;
        /**
         * Edges since the last poll, in order, with count valid entries. Once all 64 are used,
         * later edges overwrite the last slot.
         */
        final boolean[] values = new boolean[64];
        /**
         * True once an input event fed this queue since the last reset. Until then, poll samples
         * the pressed state itself so that changes without events are still seen.
         */
        boolean nativeTracked;
        int count;

        void capture(Minecraft minecraft, boolean pressed, boolean eligible) {
            if (player != minecraft.player || level != minecraft.level) {
                // A new player or level drops edges queued for the old one.
                reset(minecraft, false);
            }
            nativeTracked = true;
            state(pressed);
            if (!eligible) count = 0;
        }

        /**
         * Returns how many entries of values are valid and clears count, so the caller reads
         * values in the same tick. A player or level change rebases on the current state and
         * reports no edges.
         */
        int poll(Minecraft minecraft, boolean pressed, boolean eligible) {
            if (player != minecraft.player || level != minecraft.level) {
                reset(minecraft, pressed);
                return 0;
            }
            if (!nativeTracked) state(pressed);
            int queued = eligible ? count : 0;
            count = 0;
            return queued;
        }

        void reset(Minecraft minecraft, boolean pressed) {
            player = minecraft.player;
            level = minecraft.level;
            down = pressed;
            nativeTracked = false;
            count = 0;
        }

        void state(boolean pressed) {
            if (pressed == down) return;
            down = pressed;
            if (count < values.length) values[count++] = pressed;
            else values[values.length - 1] = pressed;
        }
    }
}

/*
 * Keeps three pieces of shared static state: SCRIPTS that tick, PENDING scripts added since the
 * last pass, and BY_ID naming some of them. Every add and every tick first calls ensureLevel,
 * which clears all three when the client level object changes. tick moves PENDING into SCRIPTS,
 * then walks SCRIPTS by index, removing finished scripts in place and dropping their id entries.
 */
package com.bk.arts.vfx.flight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The client's running flight scripts. Each client tick (unless paused) every script ticks once and
 * those returning false are dropped. Scripts added while the list ticks, as a burst adding its
 * aftermath, start on the next tick. A script added under an id replaces the one held under it and
 * can be found, re-aimed or removed by that id. Everything is dropped when the client level changes.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class FlightFx {
    private static final List<Flight.Script> SCRIPTS = new ArrayList<>();
    /**
     * A separate list, so an add made while SCRIPTS is walked never changes it mid-loop.
     */
    private static final List<Flight.Script> PENDING = new ArrayList<>();
    private static final Map<Integer, Flight.Script> BY_ID = new HashMap<>();
    /**
     * The last level seen, compared by identity, so even a fresh object for the same world counts
     * as a change.
     */
    private static ClientLevel level;

    private FlightFx() {}

    /** True when a client level is loaded; a level other than the last one seen drops every script. */
    public static boolean ensureLevel() {
        ClientLevel now = Minecraft.getInstance().level;
        if (now != level) {
            SCRIPTS.clear();
            PENDING.clear();
            BY_ID.clear();
            level = now;
        }
        return now != null;
    }

    public static void add(Flight.Script script) {
        if (ensureLevel()) PENDING.add(script);
    }

    /** Adds the script under the id, ending the script that held the id before. */
    public static void add(int id, Flight.Script script) {
        if (!ensureLevel()) return;
        // remove takes the old script out of both lists, so it gets no further tick.
        remove(id);
        BY_ID.put(id, script);
        PENDING.add(script);
    }

    /** Ends the script held under the id at once; an unknown id is ignored. */
    public static void remove(int id) {
        Flight.Script old = BY_ID.remove(id);
        if (old != null) {
            // The script sits in one list or the other, depending on whether a pass has run since
            // it was added.
            SCRIPTS.remove(old);
            PENDING.remove(old);
        }
    }

    /** The running script under the id, or null. */
    public static Flight.Script byId(int id) {
        return BY_ID.get(id);
    }

    /** Visits every running script (those waiting for their first tick included). */
    static void each(Consumer<Flight.Script> visit) {
        SCRIPTS.forEach(visit);
        PENDING.forEach(visit);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // While the game is paused the scripts do not tick or age.
        if (!ensureLevel() || Minecraft.getInstance().isPaused()) return;
        // Scripts added between passes tick in this pass; those added during the loop below wait
        // in PENDING for the next one.
        SCRIPTS.addAll(PENDING);
        PENDING.clear();
        for (int i = 0; i < SCRIPTS.size(); i++) {
            Flight.Script script = SCRIPTS.get(i);
            if (script.tick()) continue;
            // The i-- makes the loop revisit the index that the next script has moved into.
            SCRIPTS.remove(i--);
            // Drops one id entry holding this script; a script added without an id matches none.
            BY_ID.values().remove(script);
        }
    }
}

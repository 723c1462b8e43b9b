// Stand-in for NeoForge (net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent): posted on the
// mod bus when the sound engine has (re)loaded and every sound was stopped.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.sounds.SoundEngine;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class SoundEngineLoadEvent extends Event implements IModBusEvent {
    /**
     * This stub has no getter for the engine, unlike NeoForge's getEngine().
     */
    private final SoundEngine engine;

    public SoundEngineLoadEvent(SoundEngine engine) { this.engine = engine; }
}

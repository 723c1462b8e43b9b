/*
 * When the sound engine finishes loading, resets the looping voices held by PersistentTrailAudio,
 * ThundercloudFlightAudio and ConjuredBladeAudio. The reset is queued to the client thread through
 * execute instead of running inside the event.
 */
package com.bk.arts.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;

@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class SoundLoopReload {
    private SoundLoopReload() {}

    @SubscribeEvent
    public static void loaded(SoundEngineLoadEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) minecraft.execute(() -> {
            PersistentTrailAudio.resetForSoundReload();
            ThundercloudFlightAudio.resetForSoundReload();
            ConjuredBladeAudio.resetForSoundReload();
        });
    }
}

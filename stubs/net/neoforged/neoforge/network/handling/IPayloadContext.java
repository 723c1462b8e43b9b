// Stand-in for NeoForge (net.neoforged.neoforge.network.handling.IPayloadContext): who a payload came to.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the server player for a payload to the server, the local player otherwise. */
    Player player();

    /** Runs the work on the receiving side's game thread, which is the thread handling the payload here. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        // The work runs before enqueueWork returns, while NeoForge's queues it as a task for the
        // game thread.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}

// Stand-in for NeoForge's IPayloadContext: the receiving side's player and main-thread work queue for a payload handler.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** The ServerPlayer that sent a serverbound payload, or the client's LocalPlayer for a clientbound one. */
    Player player();

    /** The stand-in has one thread, so the task runs now. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}

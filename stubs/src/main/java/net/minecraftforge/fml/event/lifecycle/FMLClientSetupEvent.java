// Stand-in for Forge's FMLClientSetupEvent: enqueued work runs on the calling (main) thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(final Runnable work) {
        // Runs at once, whereas Forge queues the work until the event's dispatch ends.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}

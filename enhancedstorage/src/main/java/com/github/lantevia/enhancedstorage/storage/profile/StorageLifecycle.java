package com.github.lantevia.enhancedstorage.storage.profile;

import com.github.lantevia.enhancedstorage.storage.capture.ContainerContentTracker;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Wires Fabric client events to the profile layer: join resets state and loads the last known
 * profile, disconnect/stopping flush, and the client tick drives the debounced save.
 */
public final class StorageLifecycle {

    private StorageLifecycle() {}

    public static void register() {
        ProfileSession session = ProfileSession.getInstance();

        // Reset container + profile-probe state, then start reading profile from pointer file.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(() -> {
            ContainerContentTracker.reset();
            ProfileIdRequester.reset();
            session.onJoin();
        }));

        // Reset state and flush data still only in RAM before the connection goes away.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ContainerContentTracker.reset();
            ProfileIdRequester.reset();
            session.onDisconnect();
        });

        // Fire the debounced save once its window has passed.
        ClientTickEvents.END_CLIENT_TICK.register(client -> session.tick());

        // Flush and wait for pending writes when the game closes.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> session.onStopping());
    }
}

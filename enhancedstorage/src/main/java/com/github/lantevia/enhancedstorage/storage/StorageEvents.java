/*
 * Two global signals, each a list of Runnable listeners that fire() runs in subscription order,
 * logging and skipping any listener that throws a RuntimeException.
 */
package com.github.lantevia.enhancedstorage.storage;

import com.github.lantevia.enhancedstorage.EnhancedStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StorageEvents {

    public static final Signal INDEX_CHANGED = new Signal();
    public static final Signal PROFILE_CHANGED = new Signal();

    private StorageEvents() {
    }

    public static final class Signal {
        /**
         * Copy-on-write, so a listener subscribing during fire() does not disturb the ongoing
         * iteration; it runs from the next fire().
         */
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

        public void subscribe(Runnable listener) {
            listeners.add(listener);
        }

        public void fire() {
            for (Runnable listener : listeners) {
                try {
                    listener.run();
                } catch (RuntimeException e) {
                    EnhancedStorage.LOGGER.error("Storage event listener failed", e);
                }
            }
        }
    }
}

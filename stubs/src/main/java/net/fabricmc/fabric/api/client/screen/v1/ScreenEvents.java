// Stand-in for Fabric API's ScreenEvents: AFTER_INIT for every screen, plus tick and remove events kept per screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    /** Fired by {@code Screen.init(int, int)} after the screen has built its widgets. */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
        listeners -> (client, screen, scaledWidth, scaledHeight) -> {
            for (AfterInit listener : listeners) listener.afterInit(client, screen, scaledWidth, scaledHeight);
        });

    private static final Map<Screen, PerScreen> PER_SCREEN = new WeakHashMap<>();

    private ScreenEvents() {
    }

    /** Fired after the screen's own tick, while it is the open screen. */
    public static Event<AfterTick> afterTick(Screen screen) {
        return perScreen(screen).afterTick;
    }

    /** Fired when the screen is closed or replaced. */
    public static Event<Remove> remove(Screen screen) {
        return perScreen(screen).remove;
    }

    /**
     * Stand-in internal: drops the screen's per-screen listeners. Called at the start of each
     * {@code Screen.init(int, int)}, so a re-init registers them afresh.
     */
    public static void clearScreen(Screen screen) {
        PER_SCREEN.remove(screen);
    }

    private static PerScreen perScreen(Screen screen) {
        return PER_SCREEN.computeIfAbsent(screen, s -> new PerScreen());
    }

    private static final class PerScreen {
        final Event<AfterTick> afterTick = EventFactory.createArrayBacked(AfterTick.class,
            listeners -> screen -> {
                for (AfterTick listener : listeners) listener.afterTick(screen);
            });
        final Event<Remove> remove = EventFactory.createArrayBacked(Remove.class,
            listeners -> screen -> {
                for (Remove listener : listeners) listener.onRemove(screen);
            });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterTick {
        void afterTick(Screen screen);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }
}

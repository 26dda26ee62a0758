// Stand-in for Fabric API's ClientReceiveMessageEvents: the host asks ALLOW_GAME before a server chat line is shown, then fires GAME.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    /** False from any listener hides the message. */
    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class,
        listeners -> (message, overlay) -> {
            for (AllowGame listener : listeners) {
                if (!listener.allowReceiveGameMessage(message, overlay)) return false;
            }
            return true;
        });

    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class,
        listeners -> (message, overlay) -> {
            for (Game listener : listeners) listener.onReceiveGameMessage(message, overlay);
        });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}

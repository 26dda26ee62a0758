// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired once when the client command tree is built.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.HolderLookup;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class,
        listeners -> (dispatcher, registryAccess) -> {
            for (ClientCommandRegistrationCallback listener : listeners) listener.register(dispatcher, registryAccess);
        });

    /**
     * Fabric API passes a CommandBuildContext here; this stub declares only the
     * HolderLookup.Provider it extends.
     */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, HolderLookup.Provider registryAccess);
}

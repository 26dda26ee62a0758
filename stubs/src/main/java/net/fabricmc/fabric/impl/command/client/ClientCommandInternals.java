// Stand-in for Fabric API's client command internals: builds the client command tree and runs typed commands against it.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientCommandInternals {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientCommandInternals.class);

    /** Chat replies of client commands. */
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            Minecraft.getInstance().gui.getChat().addMessage(message);
        }

        @Override
        public void sendError(Component message) {
            Minecraft.getInstance().gui.getChat().addMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    };

    private static @Nullable CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommandInternals() {
    }

    /** The client command tree, built on first use by firing the registration callback once. */
    public static CommandDispatcher<FabricClientCommandSource> getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            Minecraft client = Minecraft.getInstance();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher,
                client.level != null ? client.level.registryAccess() : RegistryAccess.EMPTY);
        }
        return dispatcher;
    }

    /**
     * Runs {@code command} (typed without its slash) when its first word names a client command.
     * Returns false when it does not, so the caller sends the command to the server; a client
     * command that fails to parse or run reports the error in chat and still returns true.
     */
    public static boolean executeCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> commands = getDispatcher();
        if (commands.getRoot().getChild(new StringReader(command).readWord()) == null) return false;
        try {
            commands.execute(command, SOURCE);
        } catch (CommandSyntaxException e) {
            SOURCE.sendError(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.warn("Error while running client command '{}'", command, e);
            SOURCE.sendError(Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return true;
    }
}

// Stand-in for Minecraft's client connection: commands and chat go to the sinks the host supplies.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commandSink;
    private final Consumer<String> chatSink;

    public ClientPacketListener(Consumer<String> commandSink, Consumer<String> chatSink) {
        this.commandSink = commandSink;
        this.chatSink = chatSink;
    }

    /** A command without its leading slash. */
    public void sendCommand(String command) {
        commandSink.accept(command);
    }

    public void sendChat(String message) {
        chatSink.accept(message);
    }
}

// Stand-in for Minecraft's chat window: prints each message and keeps them in order.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Every message shown so far, oldest first. */
    public final List<Component> messages = new CopyOnWriteArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
        System.out.println("[chat] " + ChatFormatting.stripFormatting(message.getString()));
    }
}

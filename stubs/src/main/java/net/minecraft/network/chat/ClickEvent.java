// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does.
package net.minecraft.network.chat;

public interface ClickEvent {

    /** Puts {@code value} on the clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {}
}

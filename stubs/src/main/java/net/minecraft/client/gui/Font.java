// Stand-in for Minecraft's font: every visible character is 6 px wide and a line 9 px high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    /** Width in GUI pixels; "§x" formatting codes take no space. */
    public int width(String text) {
        return CHAR_WIDTH * visibleLength(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }

    private static int visibleLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                length++;
            }
        }
        return length;
    }
}

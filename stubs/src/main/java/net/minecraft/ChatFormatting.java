// Stand-in for Minecraft's ChatFormatting: the legacy "§x" colour and format codes.
package net.minecraft;

import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    RESET('r', null);

    public static final char PREFIX_CODE = '\u00a7';
    private static final Pattern STRIP_FORMATTING = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    private final char code;
    private final @Nullable Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    /** RGB of a colour code, null for format codes and RESET. */
    public @Nullable Integer getColor() {
        return color;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + code;
    }

    /** The text without any "§x" code; null stays null. */
    public static @Nullable String stripFormatting(@Nullable String text) {
        return text == null ? null : STRIP_FORMATTING.matcher(text).replaceAll("");
    }

    public static @Nullable ChatFormatting getByName(@Nullable String name) {
        if (name == null) return null;
        for (ChatFormatting f : values()) if (f.getName().equals(name.toLowerCase(java.util.Locale.ROOT))) return f;
        return null;
    }
}

// Stand-in for Minecraft's ChatFormatting: the legacy colours and formats (written as "§x" codes in text).
package net.minecraft;

import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

public enum ChatFormatting {
    BLACK(0x000000),
    DARK_BLUE(0x0000AA),
    DARK_GREEN(0x00AA00),
    DARK_AQUA(0x00AAAA),
    DARK_RED(0xAA0000),
    DARK_PURPLE(0xAA00AA),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    BLUE(0x5555FF),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF),
    OBFUSCATED(null),
    BOLD(null),
    STRIKETHROUGH(null),
    UNDERLINE(null),
    ITALIC(null),
    RESET(null);

    private static final Pattern STRIP_FORMATTING = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    private final @Nullable Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    /** RGB of a colour code, null for format codes and RESET. */
    public @Nullable Integer getColor() {
        return color;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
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

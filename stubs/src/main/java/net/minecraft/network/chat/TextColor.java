// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is a legacy colour.
package net.minecraft.network.chat;

import java.util.Optional;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public final class TextColor {

    private final int value;
    private final @Nullable String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    /** The colour of a legacy colour code, null for format codes. */
    public static @Nullable TextColor fromLegacyFormat(ChatFormatting formatting) {
        Integer color = formatting.getColor();
        return color == null ? null : new TextColor(color, formatting.getName());
    }

    /** Reads what {@link #serialize} writes: "#RRGGBB" or a colour name. */
    public static Optional<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                return Optional.of(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
        ChatFormatting formatting = ChatFormatting.getByName(text);
        return Optional.ofNullable(formatting == null ? null : fromLegacyFormat(formatting));
    }

    /** RGB without alpha. */
    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && value == other.value && java.util.Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(value, name);
    }
}

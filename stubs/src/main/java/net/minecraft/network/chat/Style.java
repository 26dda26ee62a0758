// Stand-in for Minecraft's Style: immutable text style (colour, bold/italic/..., click and hover events).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

/**
 * Keeps only colour, the five flags and the two events; Minecraft's Style also carries insertion
 * text and a font, so nothing here sets, merges or compares those.
 */
public final class Style {

    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

    private final @Nullable TextColor color;
    private final @Nullable Boolean bold;
    private final @Nullable Boolean italic;
    private final @Nullable Boolean underlined;
    private final @Nullable Boolean strikethrough;
    private final @Nullable Boolean obfuscated;
    private final @Nullable ClickEvent clickEvent;
    private final @Nullable HoverEvent hoverEvent;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic,
            @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
            @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public @Nullable TextColor getColor() { return color; }
    /**
     * This stub has no getHoverEvent and no isBold-style getters, unlike Minecraft's Style, so the
     * flags can be read only through flags().
     */
    public @Nullable ClickEvent getClickEvent() { return clickEvent; }

    /** The explicit flags as set (null = unset), in the order bold, italic, underlined, strikethrough, obfuscated. */
    @Nullable Boolean[] flags() {
        // Minecraft's Style has no such accessor; this stub offers it so ComponentSerialization
        // can write each flag, with null meaning unset.
        return new Boolean[]{bold, italic, underlined, strikethrough, obfuscated};
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting));
    }

    public Style withBold(@Nullable Boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withUnderlined(@Nullable Boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withStrikethrough(@Nullable Boolean strikethrough) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withObfuscated(@Nullable Boolean obfuscated) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withClickEvent(@Nullable ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(@Nullable HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** Applies one legacy code: a colour sets the colour, a format sets its flag, RESET clears all. */
    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(formatting);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return style;
    }

    /** Fills every property this style leaves unset from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }
}

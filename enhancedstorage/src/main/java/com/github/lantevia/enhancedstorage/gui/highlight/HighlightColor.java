package com.github.lantevia.enhancedstorage.gui.highlight;

/**
 * One highlight colour baked into an argb from its own RGB default and the config's "#RRGGBB" plus
 * opacity.
 */
final class HighlightColor {
    /** Used when the config holds something that is not six hex digits. */
    private final int fallbackRgb;

    private String lastHex;
    /**
     * Together with the null lastHex, this makes the first get() call always compute the colour.
     */
    private int lastOpacity = -1;
    private int argb;

    HighlightColor(int fallbackRgb) {
        this.fallbackRgb = fallbackRgb;
    }

    /**
     * Parses "#RRGGBB" (the "#" optional) into an argb. Anything that is not six hex digits draws in
     * the default. The opacity is a percentage, clamped to 0–100, used as the alpha.
     */
    static int toArgb(String hex, int opacity, int fallbackRgb) {
        var rgb = fallbackRgb;
        var digits = hex == null ? "" : hex.trim();
        if (digits.startsWith("#")) digits = digits.substring(1);
        if (digits.length() == 6) {
            try {
                rgb = Integer.parseInt(digits, 16);
            } catch (NumberFormatException ignored) {
                // Not hex after all; keep the default.
            }
        }
        // Example: opacity 50 gives 50 * 255 / 100 = 127.5, which rounds to 128 (0x80). Opacity
        // 150 is treated as 100, giving 255.
        var alpha = Math.round(Math.clamp(opacity, 0, 100) * 255 / 100.0f);
        // The mask drops any bits above the 24 RGB bits before the alpha is put in.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /** The colour, recomputed only when the hex or opacity changed since the last call. */
    int get(String hex, int opacity) {
        // hex must not be null here: toArgb accepts null, but this equals call would throw.
        if (opacity != lastOpacity || !hex.equals(lastHex)) {
            lastHex = hex;
            lastOpacity = opacity;
            argb = toArgb(hex, opacity, fallbackRgb);
        }
        return argb;
    }
}

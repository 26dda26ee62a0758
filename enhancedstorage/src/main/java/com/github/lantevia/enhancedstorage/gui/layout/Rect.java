package com.github.lantevia.enhancedstorage.gui.layout;

import org.jspecify.annotations.Nullable;

/**
 * A screen rectangle. Hit tests are half-open: the right and bottom edges are outside.
 */
public record Rect(int x, int y, int width, int height) {

    /** Whether {@code rect} is set and holds the point; a null rect holds nothing. */
    public static boolean contains(@Nullable Rect rect, double px, double py) {
        return rect != null && rect.contains(px, py);
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }
}

// Stand-in for Blaze3D's window: a fixed-size framebuffer with the game's GUI scale arithmetic.
package com.mojang.blaze3d.platform;

public final class Window {
    /** Smallest GUI size a scale may leave, in scaled pixels. */
    private static final int MIN_GUI_WIDTH = 320;
    private static final int MIN_GUI_HEIGHT = 240;

    private final int width;
    private final int height;
    private int guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(1);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The scale to use for a requested one: the request (0 = as large as possible), capped at the
     * largest scale that still leaves at least 320x240 scaled pixels; the Unicode font needs an
     * even scale.
     */
    public int calculateScale(int requested, boolean forceUnicode) {
        int scale = 1;
        while (scale != requested
                && width / (scale + 1) >= MIN_GUI_WIDTH
                && height / (scale + 1) >= MIN_GUI_HEIGHT) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) {
            scale++;
        }
        return scale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int scale) {
        guiScale = scale;
        // A partly covered scaled pixel still counts.
        guiScaledWidth = Math.ceilDiv(width, scale);
        guiScaledHeight = Math.ceilDiv(height, scale);
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}

// Stand-in for Minecraft's ARGB: packing of 0xAARRGGBB colours.
package net.minecraft.util;

public final class ARGB {

    private ARGB() {}

    /** {@code rgb} with its alpha replaced by {@code alpha} (0-255). */
    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }

    /** {@code rgb} with its alpha replaced by {@code alpha} (0-1). */
    public static int color(float alpha, int rgb) {
        return color(as8BitChannel(alpha), rgb);
    }

    /** White at the given alpha (0-1). */
    public static int white(float alpha) {
        return color(alpha, 0xFFFFFF);
    }

    private static int as8BitChannel(float value) {
        return Math.clamp((int) (value * 255.0F), 0, 255);
    }
}

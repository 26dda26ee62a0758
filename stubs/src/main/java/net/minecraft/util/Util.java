// Stand-in for Minecraft's Util: the monotonic millisecond clock.
package net.minecraft.util;

public final class Util {

    private Util() {}

    /** Milliseconds from a monotonic clock; only differences are meaningful. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}

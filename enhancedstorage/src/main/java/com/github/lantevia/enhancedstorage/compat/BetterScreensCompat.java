package com.github.lantevia.enhancedstorage.compat;

import com.github.lantevia.enhancedstorage.EnhancedStorage;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

/**
 * Best-effort access to Better Screens' container-scale decision. Uses reflection so builds
 * without Better Screens stay compatible, and falls back to our own scale logic if the lookup
 * or the call fails. The lookup is resolved once, when this class first loads.
 */
public final class BetterScreensCompat {
    /**
     * Resolved once, at class init. Null means Better Screens is absent or the lookup failed, and
     * no retry is made.
     */
    private static final @Nullable MethodHandle SHOULD_SCALE = resolve();
    private static boolean warned;

    private BetterScreensCompat() {}

    /** Whether Better Screens is currently scaling container screens. */
    public static boolean scalesCurrentScreen() {
        if (SHOULD_SCALE == null) return false;
        try {
            // {@code invokeExact} needs the call-site type to be exactly {@code ()boolean}. The
            // primitive cast is required, and casting to {@code Boolean} would throw.
            return (boolean) SHOULD_SCALE.invokeExact();
        } catch (Throwable t) {
            // Logs only the first failure, so a per-frame call cannot flood the log.
            if (!warned) {
                warned = true;
                EnhancedStorage.LOGGER.warn("Could not ask Better Screens whether it scales this screen; using our own GUI scale.", t);
            }
            return false;
        }
    }

    private static @Nullable MethodHandle resolve() {
        // Skips reflection entirely when the mod is absent, without logging a warning.
        if (!FabricLoader.getInstance().isModLoaded("betterscreens")) return null;
        try {
            Class<?> hook = Class.forName("dev.microcontrollers.betterscreens.hook.ContainerScaleHook");
            return MethodHandles.publicLookup()
                .findStatic(hook, "shouldScale", MethodType.methodType(boolean.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            EnhancedStorage.LOGGER.warn("Could not find Better Screens' container scale check; using our own GUI scale.", e);
            return null;
        }
    }
}

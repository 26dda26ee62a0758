package com.github.lantevia.enhancedstorage.gui;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.gui.layer.PageLayerCache;
import com.github.lantevia.enhancedstorage.screen.StorageContainerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;

/**
 * Limits how often animated items are redrawn on storage screens to the configured
 * refresh rate. Outside storage screens, or when no interval is configured, every
 * frame refreshes.
 */
public final class AnimatedItemThrottle {
    /**
     * Starts open, so anything asking before the first limited frame redraws animated items.
     */
    private static boolean refreshThisFrame = true;
    private static long nextRefreshAt;

    private AnimatedItemThrottle() {
    }

    /** The discard predicate for {@link PageLayerCache#captureOrDraw}. */
    public static boolean discardAfterFrame(boolean animated) {
        // While the layer cache is capturing, animated items are always discarded.
        if (PageLayerCache.isRendering()) return animated;
        // Outside a capture, an animated item is dropped only on frames where the gate is open. On
        // other frames the cached draw stays.
        return animated && refreshThisFrame;
    }

    /** Advances the refresh gate; call this once per frame. */
    public static void endFrame() {
        // Not limiting: every frame refreshes.
        if (!isLimiting()) { refreshThisFrame = true; return; }
        long now = Util.getMillis();
        refreshThisFrame = now >= nextRefreshAt;
        // The next slot is counted from now, not from the last slot, so a late frame never
        // triggers catch-up refreshes. Example: with a 50 ms interval and a refresh at 1000,
        // frames at 1020 and 1040 reuse the cache and a frame at 1050 refreshes.
        if (refreshThisFrame) nextRefreshAt = now + EnhancedStorageConfig.animatedItemRefreshRate.intervalMillis;
    }

    /** True when on-screen animated items are actually throttled — gates the layer cache's record mode. */
    public static boolean isLimiting() {
        return EnhancedStorageConfig.animatedItemRefreshRate.intervalMillis > 0
                && isStorageScreen(Minecraft.getInstance().gui.screen());
    }

    private static boolean isStorageScreen(Screen screen) {
        return screen instanceof StorageContainerScreen || screen instanceof StorageOverlay;
    }
}

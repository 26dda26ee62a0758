package com.github.lantevia.enhancedstorage.gui.layer;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;

import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Decides when a drawn page has to be redrawn: when its key changes, when it is older than
 * {@link #SAFETY_REFRESH_MS}, or, for animated pages, when it is older than the configured
 * animated item refresh interval.
 */
public final class LayerRefresh {

    /** Maximum age before a page is redrawn regardless of its key. */
    private static final long SAFETY_REFRESH_MS = 1000;

    @Nullable
    private Object drawnFrom;
    private long drawnAt;
    private boolean animated;

    /** Whether redrawing is due for the given {@code key}. */
    public boolean needsRedraw(Object key) {
        long age = Util.getMillis() - drawnAt;
        // key must not be null. On the first call drawnFrom is null, so the key always differs and
        // a redraw is reported.
        return !key.equals(drawnFrom)
                || age >= SAFETY_REFRESH_MS
                || animated && age >= EnhancedStorageConfig.animatedItemRefreshRate.intervalMillis;
    }

    public void drawn(Object key, boolean animated) {
        drawnFrom = key;
        drawnAt = Util.getMillis();
        this.animated = animated;
    }
}

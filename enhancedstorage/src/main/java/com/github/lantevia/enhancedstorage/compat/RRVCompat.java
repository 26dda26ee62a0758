package com.github.lantevia.enhancedstorage.compat;

import cc.cassian.rrv.common.overlay.OverlayManager;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * RRV support for the storage screen. RRV paints its overlays' background with the screen's
 * widgets, over the storage overlay; the storage screen asks for that background itself, first in
 * its frame and so beneath the overlay, and RRVOverlayManagerBackgroundMixin drops every other pass.
 */
public final class RRVCompat {
    /**
     * Loader state is read once, at class load.
     */
    private static final boolean RRV_LOADED = FabricLoader.getInstance().isModLoaded("rrv");

    /** True only while {@link #renderBackgroundEarly} runs RRV's background pass. */
    private static boolean renderingEarly;

    private RRVCompat() {}

    /** Whether the running background pass is the storage screen's early one. */
    public static boolean isRenderingEarly() {
        return renderingEarly;
    }

    /** Runs RRV's background pass now, as the early pass; nothing without RRV. */
    public static void renderBackgroundEarly(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!RRV_LOADED) return;
        renderingEarly = true;
        try {
            OverlayManager.INSTANCE.renderAllBackground(graphics, mouseX, mouseY, partialTick);
        } finally {
            // Reset even if RRV throws, so no later pass is taken for the early one.
            renderingEarly = false;
        }
    }
}

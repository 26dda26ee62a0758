package com.github.lantevia.enhancedstorage.gui.highlight;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Marks slots that match the search: matches get the configured tint, non-matches are dimmed.
 */
public final class SearchHighlight {

    private static final int ITEM_SIZE = 16;
    private static final HighlightColor MATCH_COLOR = new HighlightColor(0x33CC33);
    /**
     * A fixed, non-configurable dimming colour, unlike the match tint.
     */
    private static final int NO_MATCH_COLOR = 0xB0101010;

    private SearchHighlight() {}

    /** Tints a matching slot with the configured search highlight colour. */
    public static void drawMatch(GuiGraphicsExtractor graphics, int itemX, int itemY) {
        // Covers the same 16x16 slot area as the copy highlight. The colour is cached until the
        // search config changes.
        graphics.fill(itemX, itemY, itemX + ITEM_SIZE, itemY + ITEM_SIZE,
                MATCH_COLOR.get(EnhancedStorageConfig.searchHighlightColor,
                        EnhancedStorageConfig.searchHighlightOpacity));
    }

    /** Dims a non-matching slot. */
    public static void drawNoMatch(GuiGraphicsExtractor graphics, int itemX, int itemY) {
        graphics.fill(itemX, itemY, itemX + ITEM_SIZE, itemY + ITEM_SIZE, NO_MATCH_COLOR);
    }
}

package com.github.lantevia.enhancedstorage.gui.layout;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.Nullable;

/**
 * A page cell whose hover highlight covers only part of the cell.
 * {@code null} means no highlight.
 */
public interface PartialHoverCell {
    /**
     * Area left open in the layer blit and clamped to the viewport; null means nothing is drawn
     * there.
     */
    @Nullable
    Rect hoverArea(int mouseX, int mouseY);

    /**
     * Requests the hover cursor for this cell.
     */
    void requestHoverCursor(GuiGraphicsExtractor guiGraphics);
}

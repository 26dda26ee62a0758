/*
 * Supplies an empty grid cell of a caller-chosen size that reports a section-end layout entry, so
 * the grid can tell where a section stops.
 */
package com.github.lantevia.enhancedstorage.gui.component.section;

import com.github.lantevia.enhancedstorage.gui.component.page.GridCellComponent;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.NonNull;

/** Invisible layout-only cell marking the end of a section. */
public class SectionEndComponent extends GridCellComponent {

    /**
     * Every cell of this type returns this one shared entry rather than a new one per call.
     */
    private static final LayoutEntry.SectionEnd ENTRY = new LayoutEntry.SectionEnd();

    public SectionEndComponent(int width, int height) {
        // Starts at the origin; only width and height come from the caller.
        super(0, 0, width, height);
    }

    @Override
    public LayoutEntry entry() {
        return ENTRY;
    }

    public void extractRenderState(@NonNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        // This cell paints nothing
    }
}

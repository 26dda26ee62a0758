/*
 * A spacer grid cell takes layout space but draws nothing. The height in its bounds comes from a
 * separate slot height that setSlotHeight can change after construction. Its width comes from the
 * widget itself.
 */
package com.github.lantevia.enhancedstorage.gui.component.page;

import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.NonNull;

/**
 * A spacer grid cell: it takes up layout space but draws nothing.
 */
public class SpacerCardComponent extends GridCellComponent {

    private final LayoutEntry.Spacer entry;
    /**
     * This can differ from the widget height. Only bounds() reads it.
     */
    private int slotHeight;

    public SpacerCardComponent(int slotWidth, int slotHeight, LayoutEntry.Spacer entry) {
        super(0, 0, slotWidth, slotHeight);
        this.entry = entry;
        this.slotHeight = slotHeight;
    }

    /**
     * Taken straight from the entry's fill flag.
     */
    public boolean isFill() {
        return entry.fill();
    }

    @Override
    public LayoutEntry entry() {
        return entry;
    }

    public void setSlotHeight(int slotHeight) {
        this.slotHeight = slotHeight;
    }

    @Override
    public Rect bounds() {
        // Width is the widget's own, and height is the last value set through the constructor or
        // setSlotHeight.
        return new Rect(getTotalX(), getTotalY(), getWidth(), slotHeight);
    }

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY,
                                   float partialTick, int parentWidth, int parentHeight) {
    }
}

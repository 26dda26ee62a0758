package com.github.lantevia.enhancedstorage.gui.component.page;

import com.daqem.uilib.gui.component.item.ItemComponent;
import com.github.lantevia.enhancedstorage.gui.highlight.CopyHighlight;
import com.github.lantevia.enhancedstorage.gui.layer.LayerItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * An item icon with its own tooltip, which can be switched off. The tooltip is extracted apart from
 * the icon, so a cached layer can hold the icon while the tooltip stays live.
 */
public class TooltipItemComponent extends ItemComponent {
    private static final int SIZE = 16;

    private boolean tooltipEnabled = true;
    /** Probed once, on first use; the stack never changes. */
    private @Nullable Boolean animated;

    public TooltipItemComponent(int x, int y, ItemStack stack, boolean decorated) {
        super(x, y, stack, decorated);
    }

    public void setTooltipEnabled(boolean tooltipEnabled) {
        this.tooltipEnabled = tooltipEnabled;
    }

    public boolean isAnimated() {
        if (animated == null) {
            animated = LayerItems.isAnimated(getItemStack());
        }
        return animated;
    }

    /** Queues the item's tooltip while the mouse is over the icon, unless it is off or hidden by the copy highlight. */
    public void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = getTotalX();
        int y = getTotalY();
        if (tooltipEnabled && !CopyHighlight.hidesTooltips() && !getItemStack().isEmpty()
                && mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE) {
            graphics.setTooltipForNextFrame(Minecraft.getInstance().font, getItemStack(), mouseX, mouseY);
        }
    }

    /** Items that must draw live are handed to the running layer collection; the rest draw here. */
    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                                   int parentWidth, int parentHeight) {
        if (!LayerItems.defer(this, g -> super.extractRenderState(g, mouseX, mouseY, partialTick, parentWidth, parentHeight))) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick, parentWidth, parentHeight);
        }
    }
}

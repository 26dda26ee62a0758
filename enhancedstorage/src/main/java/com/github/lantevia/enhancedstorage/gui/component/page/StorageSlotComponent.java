package com.github.lantevia.enhancedstorage.gui.component.page;

import com.daqem.uilib.gui.component.AbstractComponent;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayState;
import com.github.lantevia.enhancedstorage.gui.highlight.CopyHighlight;
import com.github.lantevia.enhancedstorage.gui.highlight.SearchHighlight;
import com.github.lantevia.enhancedstorage.util.ItemSearch;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;

/**
 * One slot of a page card: its frame, the cached item, and over the item the search and copy
 * highlights. A hovered slot gets the highlight sprites behind and in front of its item.
 */
public class StorageSlotComponent extends AbstractComponent {
    private static final int ITEM_SIZE = 16;

    private final ItemStack stack;

    public StorageSlotComponent(int x, int y, int slotSize, ItemStack stack) {
        super(x, y, slotSize, slotSize);
        this.stack = stack;
        if (!stack.isEmpty()) {
            int inset = itemInset(slotSize);
            addComponent(new TooltipItemComponent(inset, inset, stack, true));
        }
    }

    /** Offset of the 16 px item inside a slot: 1 in an 18 px slot, 0 in a 16 px one. */
    public static int itemInset(int slotSize) {
        return (slotSize - ITEM_SIZE) / 2;
    }

    /** The cached stack, the same instance on every call; empty for an empty slot. */
    public ItemStack stack() {
        return stack;
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                                       int parentWidth, int parentHeight) {
        int x = getTotalX();
        int y = getTotalY();
        int size = getWidth();
        boolean hovered = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size
                && graphics.containsPointInScissor(mouseX, mouseY);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, (size < 18 ? OverlayStyle.Sprite.STORAGE_SLOT_SMALL
                : OverlayStyle.Sprite.STORAGE_SLOT).id(), x, y, size, size);
        if (hovered) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SLOT_HIGHLIGHT_BACK.id(), x, y, size, size);
        }
        super.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, parentWidth, parentHeight);
        // Only items are marked: empty slots neither match nor dim.
        if (!stack.isEmpty()) {
            int itemX = x + itemInset(size);
            int itemY = y + itemInset(size);
            String query = StorageOverlayState.session().getSearchQuery();
            if (!query.isBlank()) {
                if (ItemSearch.matches(stack, query)) {
                    SearchHighlight.drawMatch(graphics, itemX, itemY);
                } else {
                    SearchHighlight.drawNoMatch(graphics, itemX, itemY);
                }
            }
            if (CopyHighlight.isCopy(stack)) {
                CopyHighlight.draw(graphics, itemX, itemY);
            }
        }
        if (hovered) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SLOT_HIGHLIGHT_FRONT.id(), x, y, size, size);
        }
    }

    /** Left empty; everything is drawn in extractRenderStateBase. */
    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                                   int parentWidth, int parentHeight) {
    }
}

package com.github.lantevia.enhancedstorage.gui.component.page;

import com.daqem.uilib.gui.component.text.TruncatedTextComponent;
import com.daqem.uilib.gui.widget.EditBoxWidget;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.PageTitleStyle;
import com.github.lantevia.enhancedstorage.config.LayoutSpacing;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayState;
import com.github.lantevia.enhancedstorage.gui.layout.LiveCell;
import com.github.lantevia.enhancedstorage.gui.layout.PartialHoverCell;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.util.TextUtils;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * A page card: the title row, then the page's slots row by row, {@link #slotsAcross()} to a row.
 * Stack k of the shown list sits in slot k, which is container slot k + 9 of the live page.
 */
public class PageCardComponent extends GridCellComponent implements LiveCell, PartialHoverCell {
    /** Gap between the slot grid and the card's left, right and bottom edges. */
    private static final int PADDING = 4;
    private static final int TITLE_X = 5;
    /** Title row height for the normal and the compact title style. */
    private static final int TITLE_NORMAL = 14;
    private static final int TITLE_COMPACT = 11;
    private static final int NAME_MAX_LENGTH = 48;

    private final StorageKey key;
    private final LayoutEntry.Page entry;
    private final boolean cached;
    private final int slotSize;
    private final int slotsAcross;
    private final int titleHeight;
    private final TruncatedTextComponent title;
    private final List<StorageSlotComponent> slots = new ArrayList<>();

    /** The inline rename box, non-null while renaming. */
    private @Nullable EditBoxWidget titleEditor;

    /**
     * @param shown  the stacks shown in the slots, empty ones included; never fewer than one row
     * @param cached whether the page's contents were ever captured
     */
    public PageCardComponent(StorageKey key, int slotsAcross, int slotSize, List<ItemStack> shown, boolean cached) {
        super(0, 0, width(slotsAcross, slotSize), height(Math.ceilDiv(shown.size(), slotsAcross), slotSize));
        this.key = key;
        this.entry = new LayoutEntry.Page(key);
        this.cached = cached;
        this.slotSize = slotSize;
        this.slotsAcross = slotsAcross;
        this.titleHeight = titleHeight();
        for (int i = 0; i < shown.size(); i++) {
            StorageSlotComponent slot = new StorageSlotComponent(PADDING + i % slotsAcross * slotSize,
                    titleHeight + i / slotsAcross * slotSize, slotSize, shown.get(i));
            slots.add(slot);
            addComponent(slot);
        }
        // A full page shows its title in the full colour; a page never captured is greyed out.
        boolean full = cached && !shown.isEmpty() && shown.stream().noneMatch(ItemStack::isEmpty);
        int color = !cached ? OverlayStyle.secondaryTextColor() : full ? OverlayStyle.fullTextColor() : OverlayStyle.titleColor();
        String name = PageNames.getInstance().get(key).orElse(key.displayName());
        this.title = new TruncatedTextComponent(TITLE_X, titleHeight - 10, getWidth() - 2 * TITLE_X,
                Component.literal(TextUtils.colorCodes(name)), color);
        title.setDrawShadow(OverlayStyle.titleShadow());
        addComponent(title);
    }

    /** Width of a card {@code slotsAcross} slots wide; spacers use it too. */
    public static int width(int slotsAcross, int slotSize) {
        return 2 * PADDING + slotsAcross * slotSize;
    }

    /** Height of a card with {@code rows} slot rows; a card always shows at least one. */
    public static int height(int rows, int slotSize) {
        return titleHeight() + Math.max(1, rows) * slotSize + PADDING;
    }

    private static int titleHeight() {
        return LayoutSpacing.pageTitleStyle() == PageTitleStyle.COMPACT ? TITLE_COMPACT : TITLE_NORMAL;
    }

    public StorageKey getKey() {
        return key;
    }

    @Override
    public LayoutEntry entry() {
        return entry;
    }

    public boolean isCached() {
        return cached;
    }

    public int slotSize() {
        return slotSize;
    }

    public int slotsAcross() {
        return slotsAcross;
    }

    /** Absolute x of the slot grid's first slot. */
    public int slotGridScreenX() {
        return getTotalX() + PADDING;
    }

    /** Absolute y of the slot grid's first row. */
    public int slotGridScreenY() {
        return getTotalY() + titleHeight;
    }

    public Rect titleRowBounds() {
        return new Rect(getTotalX(), getTotalY(), getWidth(), titleHeight);
    }

    public boolean isOverTitleRow(double x, double y) {
        return titleRowBounds().contains(x, y);
    }

    /** The cached stack under the point, or the empty stack. */
    public ItemStack stackAt(double x, double y) {
        StorageSlotComponent slot = slotAt(x, y);
        return slot != null ? slot.stack() : ItemStack.EMPTY;
    }

    private @Nullable StorageSlotComponent slotAt(double x, double y) {
        for (StorageSlotComponent slot : slots) {
            if (new Rect(slot.getTotalX(), slot.getTotalY(), slotSize, slotSize).contains(x, y)) {
                return slot;
            }
        }
        return null;
    }

    /** Opens the inline rename box over the title, prefilled with the custom name. */
    public EditBoxWidget beginTitleEdit(Font font) {
        EditBoxWidget box = new EditBoxWidget(font, TITLE_X, titleHeight - 10, getWidth() - 2 * TITLE_X, 9,
                Component.literal("Page name | Click to edit"));
        box.setBordered(false);
        box.setMaxLength(NAME_MAX_LENGTH);
        box.setTextColor(OverlayStyle.titleColor());
        // An empty name goes back to the default, which is shown as the suggestion.
        box.setResponder(text -> box.setSuggestion(text.isEmpty() ? key.displayName() : null));
        box.setValue(PageNames.getInstance().get(key).orElse(""));
        box.setSuggestion(box.getValue().isEmpty() ? key.displayName() : null);
        // The box draws in the title's place.
        removeComponent(title);
        titleEditor = box;
        addWidget(box);
        return box;
    }

    @Override
    public boolean drawsLive() {
        return titleEditor != null;
    }

    /** Only the hovered slot is highlighted; elsewhere the card shows no hover. */
    @Override
    public @Nullable Rect hoverArea(int mouseX, int mouseY) {
        StorageSlotComponent slot = slotAt(mouseX, mouseY);
        return slot != null ? new Rect(slot.getTotalX(), slot.getTotalY(), slotSize, slotSize) : null;
    }

    @Override
    public void requestHoverCursor(GuiGraphicsExtractor guiGraphics) {
        guiGraphics.requestCursor(CursorTypes.POINTING_HAND);
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                                       int parentWidth, int parentHeight) {
        // Follows the card when its row scrolls.
        if (titleEditor != null) titleEditor.uilib$updateParentPosition(getTotalX(), getTotalY());
        super.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, parentWidth, parentHeight);
    }

    /**
     * The card background, active while the page is the shared selection; the title, the slots and
     * the rename box are children.
     */
    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                                   int parentWidth, int parentHeight) {
        boolean open = key.equals(StorageOverlayState.session().getOpenKey());
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, (open ? OverlayStyle.Sprite.PAGE_CARD_ACTIVE
                : OverlayStyle.Sprite.PAGE_CARD_IDLE).id(), getTotalX(), getTotalY(), getWidth(), getHeight());
    }
}

package com.github.lantevia.enhancedstorage.screen;

import com.daqem.uilib.gui.component.sprite.SpriteComponent;
import com.daqem.uilib.gui.widget.ScrollContainerWidget;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayLayout;
import com.github.lantevia.enhancedstorage.gui.component.page.PageCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.StorageSlotComponent;
import com.github.lantevia.enhancedstorage.gui.layout.IndexGrid;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

/**
 * Moves the slots of the open storage page into the card drawn in the overlay, records a clip
 * rect for each against the card's scroll viewport, and parks every non-visible slot off-screen.
 * <p>
 * It repositions slots only and never mutates item state.
 */
final class LiveSlotPlacer {

    /** Sentinel parking coordinate for slots that must not render. Hugely negative so it is
     *  off-screen regardless of the rendered card bounds. */
    private static final int PARKED = -9999;
    /** A slot item is 16×16; used as the clip size of each slot. */
    private static final int ITEM_SIZE = 16;

    private final ChestMenu menu;
    private final StorageOverlayLayout layout;
    private final boolean indexPage;

    /** Slot-origin-keyed screen clip rects for the page's grid slots. */
    private final Map<Long, Rect> clipRects = new HashMap<>();

    /** The card's scroll-viewport bounds (drawn screen space), or {@code null} when hidden. */
    private @Nullable Rect viewport;

    LiveSlotPlacer(ChestMenu menu, StorageOverlayLayout layout, StorageKey openKey) {
        this.menu = menu;
        this.layout = layout;
        this.indexPage = openKey.type() == StorageKey.Type.STORAGE_INDEX;
    }

    /** Whether the slot is parked off-screen. */
    static boolean isParked(Slot slot) {
        // A slot counts as parked by its y alone; park always sets both coordinates.
        return slot.y == PARKED;
    }

    private static void park(Slot slot) {
        slot.x = PARKED;
        slot.y = PARKED;
    }

    private static long key(int x, int y) {
        // x fills the high 32 bits, and y is masked so a negative y does not sign-extend over x.
        // For example, x=1 and y=-1 give 0x00000001FFFFFFFF.
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }

    /**
     * The screen rect where a slot's hover outline may render, or {@code null} if no grid slot
     * sits at that origin. The rect is the viewport ∩ the slot's 16×16 item area.
     */
    @Nullable Rect clipAt(int slotX, int slotY) {
        return clipRects.get(key(slotX, slotY));
    }

    /** The visible card viewport in drawn screen space, or {@code null} when there is none. */
    @Nullable Rect viewport() {
        return viewport;
    }

    private int containerSlotCount() {
        // Assumes nine columns per row. The menu's first slots up to this count are the
        // container's, and the rest belong to the player inventory.
        return menu.getRowCount() * 9;
    }

    /** Recompute every container slot's position and clip for the current layout and scroll. */
    void sync(int offX, int offY) {
        // Reset on every sync so clips from a previous layout or scroll can't match slots that
        // have moved, and a hidden card reports a null viewport.
        clipRects.clear();
        viewport = null;

        // Place the grid slots (normal card on a page, icon grid on the index).
        if (indexPage) {
            placeIndexSlots(offX, offY);
        } else {
            placePageSlots(offX, offY);
        }

        // Pin the player inventory to our overlay panel every frame.
        placePlayerSlots(offX, offY);
    }

    private void placePageSlots(int offX, int offY) {
        ScrollContainerWidget widget = layout.getPageOverview();
        // Without the overview, no viewport or clip is recorded and the grid slots are not moved
        // this frame.
        if (widget == null) {
            return;
        }
        Rect view = new Rect(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
        viewport = view;

        PageCardComponent openCard = layout.getOpenCard();
        if (openCard == null) {
            // No open card to place the slots into; park the grid.
            int containerSlots = containerSlotCount();
            for (int i = 0; i < containerSlots; i++) {
                park(menu.slots.get(i));
            }
            return;
        }

        int slotSize = openCard.slotSize();
        int inset = StorageSlotComponent.itemInset(slotSize);
        int originX = openCard.slotGridScreenX() + inset;
        int originY = openCard.slotGridScreenY() + inset;
        int pageWidth = openCard.slotsAcross();

        int containerSlots = containerSlotCount();
        for (int i = 0; i < containerSlots; i++) {
            Slot slot = menu.slots.get(i);
            if (i < 9) {
                // Header row is not shown on the card.
                park(slot);
                continue;
            }
            // visible counts from the first row after the header. With pageWidth 9 and i=20,
            // visible is 11, giving column 2, row 1.
            int visible = i - 9;
            int absX = originX + (visible % pageWidth) * slotSize;
            int absY = originY + (visible / pageWidth) * slotSize;

            // Slot.x/y are container-local: translate from absolute drawn coords by the offset.
            slot.x = absX - offX;
            slot.y = absY - offY;

            // Clip the hover outline to the visible viewport. Edges are clamped independently,
            // so the clip stays anchored to the slot's visible top-left.
            int left = Math.max(absX, view.x());
            int top = Math.max(absY, view.y());
            int right = Math.min(absX + ITEM_SIZE, view.right());
            int bottom = Math.min(absY + ITEM_SIZE, view.bottom());
            // Keyed by the container-local position, because that is what clipAt is queried with.
            clipRects.put(key(slot.x, slot.y),
                    new Rect(left, top, Math.max(0, right - left), Math.max(0, bottom - top)));
        }
    }

    private void placeIndexSlots(int offX, int offY) {
        int containerSlots = containerSlotCount();
        SpriteComponent overview = layout.getOverviewPanel();
        if (overview == null) {
            for (int i = 0; i < containerSlots; i++) {
                park(menu.slots.get(i));
            }
            return;
        }

        int panelX = overview.getTotalX();
        int panelY = overview.getTotalY() + layout.getPanelContentTop();

        // Each slot sits in its grid cell; rows that are not visible are parked.
        for (int i = 0; i < containerSlots; i++) {
            Slot slot = menu.slots.get(i);
            int menuRow = i / 9;
            int visRow = IndexGrid.visibleRowOfMenuRow(menuRow);
            // A negative visible row means this menu row is not shown on the index grid.
            if (visRow < 0) {
                park(slot);
                continue;
            }
            // Index slots get no clip rect, so clipAt returns null for them.
            slot.x = panelX + IndexGrid.cellX(i % IndexGrid.COLUMNS) + 1 - offX;
            slot.y = panelY + IndexGrid.rowY(visRow) + 1 - offY;
        }
    }

    private void placePlayerSlots(int offX, int offY) {
        SpriteComponent inventory = layout.getInventoryPanel();
        if (inventory == null) {
            return;
        }
        int invX = inventory.getTotalX() + 8;
        int mainY = inventory.getTotalY() + layout.getPanelContentTop() + 15;
        // Three main rows at the 18-pixel slot pitch plus a 4-pixel gap. For example, mainY 100
        // gives hotbarY 158.
        int hotbarY = mainY + 3 * 18 + 4;
        // The player inventory is always the last 36 menu slots: indices 0–26 are the main rows
        // and 27–35 are the hotbar.
        int base = menu.slots.size() - 36;

        for (int i = 0; i < 36; i++) {
            Slot slot = menu.slots.get(base + i);
            int y = (i < 27) ? mainY + (i / 9) * 18 : hotbarY;
            slot.x = invX + (i % 9) * 18 - offX;
            slot.y = y - offY;
        }
    }
}

package com.github.lantevia.enhancedstorage.screen;

import com.daqem.uilib.gui.AbstractContainerScreen;
import com.daqem.uilib.gui.widget.EditBoxWidget;
import com.daqem.uilib.gui.widget.ScrollContainerWidget;
import com.github.lantevia.enhancedstorage.compat.ModWidgetSpace;
import com.github.lantevia.enhancedstorage.compat.RRVCompat;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.config.LayoutSpacing;
import com.github.lantevia.enhancedstorage.gui.OverlayActions;
import com.github.lantevia.enhancedstorage.gui.OverlayScale;
import com.github.lantevia.enhancedstorage.gui.SearchAutofocus;
import com.github.lantevia.enhancedstorage.gui.StorageOverlay;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayLayout;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayState;
import com.github.lantevia.enhancedstorage.gui.highlight.CopyHighlight;
import com.github.lantevia.enhancedstorage.gui.highlight.ItemTotals;
import com.github.lantevia.enhancedstorage.gui.highlight.SearchHighlight;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.capture.StorageCaptureHandler;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * The live storage page: the server's chest menu shown inside the overlay's scene, its slots in the
 * open page's card (the index icons in the storage overview) and the player's inventory in the
 * inventory panel. The other pages show from the cache; clicking one asks the server for it.
 */
public class StorageContainerScreen extends AbstractContainerScreen<ChestMenu> implements IHighlightClipProvider {
    /** Width of the container image Skyblocker lays its quick-nav tabs along. */
    private static final int VANILLA_IMAGE_WIDTH = 176;

    private final StorageOverlayState state = StorageOverlayState.session();
    private final StorageOverlayLayout layout = new StorageOverlayLayout();
    private final OverlayActions actions = OverlayActions.create(this, state,
            this::onPageCardClicked, this::toggleEditMode, this::rebuildWidgets);
    private final StorageKey key;
    private final LiveSlotPlacer placer;
    private final LiveSlotSearch search = new LiveSlotSearch();

    public StorageContainerScreen(ChestMenu menu, Inventory playerInventory, Component title, StorageKey key) {
        super(menu, playerInventory, title);
        this.key = key;
        this.placer = new LiveSlotPlacer(menu, layout, key);
    }

    /** The command that opens the page on the server. */
    private static String pageCommand(StorageKey page) {
        return switch (page.type()) {
            case STORAGE_INDEX -> "storage";
            case ENDER_CHEST -> "enderchest " + page.page();
            case BACKPACK -> "backpack " + page.page();
            case RIFT -> "riftstorage " + page.page();
        };
    }

    @Override
    protected void init() {
        Minecraft minecraft = Minecraft.getInstance();
        // OverlayScale may change the GUI scale; restored again in removed().
        if (OverlayScale.sync(minecraft)) {
            this.width = minecraft.getWindow().getGuiScaledWidth();
            this.height = minecraft.getWindow().getGuiScaledHeight();
        }
        super.init();
        // The container image is the scene inside the mod widget margins, the same the layout
        // builds in, so Skyblocker's tab rows land in the room kept above and below it.
        leftPos = LayoutSpacing.horizontalMargin();
        topPos = ModWidgetSpace.topMargin(LayoutSpacing.topMargin());
        imageWidth = width - 2 * leftPos;
        imageHeight = height - ModWidgetSpace.bottomMargin(LayoutSpacing.bottomMargin(), false) - topPos;
        // A Rift title names all its pages; they are known before the layout is built.
        StorageCaptureHandler.discoverRiftPages(title);
        // The page's first row is its header, which the card does not show.
        layout.build(this, font, width, height, state, key, menu.getRowCount() * 9 - 9, actions);
        state.onStorageScreenOpened();
    }

    @Override
    public void tick() {
        super.tick();
        layout.tick();
    }

    @Override
    public void removed() {
        super.removed();
        state.onStorageScreenClosed();
        OverlayScale.restoreGameScale(Minecraft.getInstance());
    }

    /** A cached page's card asks the server for that page; the live page is already open. */
    private void onPageCardClicked(StorageKey page) {
        if (!page.equals(key)) {
            actions.sendCommand().accept(pageCommand(page));
        }
    }

    /** Opens the editor; closing it sends /storage to come back here. */
    private void toggleEditMode() {
        Minecraft.getInstance().gui.setScreen(StorageOverlay.forEditMode(layout.isRiftContext(), true));
    }

    /**
     * Skyblocker lays its tabs from {@code leftPos} along a vanilla-wide image; the row is centred
     * on the overlay instead. Every row and tab moves alike, so {@code y} and {@code toggled} do not
     * change the result.
     */
    public int quickNavTabX(int x, int y, boolean toggled) {
        return x - leftPos + (width - VANILLA_IMAGE_WIDTH) / 2;
    }

    @Override
    public @Nullable Rect enhancedstorage$getHighlightClip(Slot slot) {
        return placer.clipAt(slot.x, slot.y);
    }

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        placer.sync(leftPos, topPos);
        Slot hovered = getHoveredSlot(mouseX, mouseY);
        CopyHighlight.setTarget(hovered != null ? hovered.getItem() : layout.hoveredCachedStack(mouseX, mouseY));
        ItemTotals.update(layout.isRiftContext(), key, liveStacks());
        layout.updateCopyFilter();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        layout.extractOverlayTooltip(graphics, mouseX, mouseY);
        ItemTotals.extractBox(graphics, font, mouseX, mouseY);
    }

    /** The live page's stacks below its header row (none on the index) and the player's inventory. */
    private List<ItemStack> liveStacks() {
        int from = key.type() == StorageKey.Type.STORAGE_INDEX ? menu.getRowCount() * 9 : 9;
        return menu.slots.subList(from, menu.slots.size()).stream().map(Slot::getItem).toList();
    }

    /** RRV's background, beneath the whole scene. */
    @Override
    protected void extractBg(@NonNull GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        RRVCompat.renderBackgroundEarly(graphics, mouseX, mouseY, partialTick);
    }

    /** In hold-key mode the copy highlight hides item tooltips, live slots' too. */
    @Override
    protected void extractTooltip(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!CopyHighlight.hidesTooltips()) {
            super.extractTooltip(graphics, mouseX, mouseY);
        }
    }

    /** The scene has its own labels. */
    @Override
    protected void extractLabels(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    /** Parked slots are not drawn; a card slot is cut to the page viewport and carries the card's marks. */
    @Override
    protected void extractSlot(@NonNull GuiGraphicsExtractor graphics, @NonNull Slot slot) {
        if (LiveSlotPlacer.isParked(slot)) {
            return;
        }
        if (placer.clipAt(slot.x, slot.y) == null) {
            super.extractSlot(graphics, slot);
            return;
        }
        clipped(graphics, placer.viewport(), () -> {
            super.extractSlot(graphics, slot);
            ItemStack stack = slot.getItem();
            if (stack.isEmpty()) {
                return;
            }
            String query = state.getSearchQuery();
            if (!query.isBlank()) {
                if (search.matches(slot, query)) {
                    SearchHighlight.drawMatch(graphics, slot.x, slot.y);
                } else {
                    SearchHighlight.drawNoMatch(graphics, slot.x, slot.y);
                }
            }
            if (CopyHighlight.isCopy(stack)) {
                CopyHighlight.draw(graphics, slot.x, slot.y);
            }
        });
    }

    @Override
    protected void extractSlotHighlightBack(@NonNull GuiGraphicsExtractor graphics) {
        clipped(graphics, enhancedstorage$getHighlightClip(hoveredSlot), () -> super.extractSlotHighlightBack(graphics));
    }

    @Override
    protected void extractSlotHighlightFront(@NonNull GuiGraphicsExtractor graphics) {
        clipped(graphics, enhancedstorage$getHighlightClip(hoveredSlot), () -> super.extractSlotHighlightFront(graphics));
    }

    /** Runs the drawing cut to a screen rect, if any; slots draw relative to the image. */
    private void clipped(GuiGraphicsExtractor graphics, @Nullable Rect clip, Runnable draw) {
        if (clip == null) {
            draw.run();
            return;
        }
        graphics.enableScissor(clip.x() - leftPos, clip.y() - topPos, clip.right() - leftPos, clip.bottom() - topPos);
        draw.run();
        graphics.disableScissor();
    }

    /** A card slot scrolled out of the viewport is not under the mouse. */
    @Override
    protected @Nullable Slot getHoveredSlot(double mouseX, double mouseY) {
        Slot slot = super.getHoveredSlot(mouseX, mouseY);
        Rect clip = slot != null ? placer.clipAt(slot.x, slot.y) : null;
        return clip != null && !clip.contains(mouseX, mouseY) ? null : slot;
    }

    @Override
    public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
        // A click outside the page search unfocuses it, and carries on.
        EditBoxWidget box = layout.getSearchBox();
        if (box != null && (box.isFocused() || getFocused() == box) && !box.isMouseOver(event.x(), event.y())) {
            box.setFocused(false);
            setFocused(null);
        }
        // Header, navigation and page-card buttons.
        if (layout.handleButtonClick(event)) {
            return true;
        }
        // Scrollable panels need the raw click; the base class only forwards to widgets.
        for (ScrollContainerWidget panel : new ScrollContainerWidget[]{layout.getNavigationList(), layout.getPageOverview()}) {
            if (panel != null && panel.mouseClicked(event, doubleClick)) {
                setFocused(panel);
                if (event.button() == 1) {
                    setDragging(true);
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The invert setting applies only to this screen's own scroll panels.
        double ownScrollY = EnhancedStorageConfig.invertScrollDirection ? -scrollY : scrollY;
        ScrollContainerWidget navigation = layout.getNavigationList();
        if (navigation != null && Rect.contains(layout.getNavigationBounds(), mouseX, mouseY)
                && navigation.mouseScrolled(mouseX, mouseY, scrollX, ownScrollY)) {
            return true;
        }
        ScrollContainerWidget overview = layout.getPageOverview();
        if (overview != null && Rect.contains(layout.getPageOverviewBounds(), mouseX, mouseY)
                && overview.mouseScrolled(mouseX, mouseY, scrollX, ownScrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(@NonNull KeyEvent event) {
        EditBoxWidget box = layout.getSearchBox();
        boolean typing = box != null && (box.isFocused() || getFocused() == box);
        if (typing) {
            // While typing, every key belongs to the search; Esc or Enter only lets go of it.
            if (event.isEscape() || event.isConfirmation()) {
                box.setFocused(false);
                setFocused(null);
                return true;
            }
            box.keyPressed(event);
            if (SearchAutofocus.shouldRelease(event, box)) {
                box.setFocused(false);
                setFocused(null);
            }
            return true;
        }
        if (CopyHighlight.isSearchKey(event)) {
            layout.searchFor(CopyHighlight.hovered());
            return true;
        }
        if (layout.handleNavigationKey(event)) {
            return true;
        }
        if (box != null && SearchAutofocus.shouldFocus(event, !CopyHighlight.hovered().isEmpty())) {
            setFocused(box);
            box.setFocused(true);
            box.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }
}

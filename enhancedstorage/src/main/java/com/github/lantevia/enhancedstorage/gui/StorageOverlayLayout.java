package com.github.lantevia.enhancedstorage.gui;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.screen.IScreen;
import com.daqem.uilib.gui.component.EmptyComponent;
import com.daqem.uilib.gui.component.sprite.SpriteComponent;
import com.daqem.uilib.gui.component.text.TextComponent;
import com.daqem.uilib.gui.component.text.TruncatedTextComponent;
import com.daqem.uilib.gui.widget.EditBoxWidget;
import com.daqem.uilib.gui.widget.ScrollContainerWidget;
import com.github.lantevia.enhancedstorage.compat.ModWidgetSpace;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.InventoryPosition;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.NavigationPanelSide;
import com.github.lantevia.enhancedstorage.config.LayoutSpacing;
import com.github.lantevia.enhancedstorage.gui.component.common.CachedPanelComponent;
import com.github.lantevia.enhancedstorage.gui.component.common.ToolbarButtonComponent;
import com.github.lantevia.enhancedstorage.gui.component.navigation.NavigationRowComponent;
import com.github.lantevia.enhancedstorage.gui.component.navigation.NavigationTitleComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.GridCellComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.PageCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.SpacerCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.TooltipItemComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionEndComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionHeaderComponent;
import com.github.lantevia.enhancedstorage.gui.highlight.CopyHighlight;
import com.github.lantevia.enhancedstorage.gui.layout.IndexGrid;
import com.github.lantevia.enhancedstorage.gui.layout.PageViewport;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.gui.layout.RowFlow;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.LayoutOps;
import com.github.lantevia.enhancedstorage.storage.data.LayoutSnapshot;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageOrder;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.util.ItemSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The storage screens' scene: the page overview (rows of page cards, spacers and sections), the
 * page navigation, the search box, the toolbar, the edit notice and the inventory and storage
 * overview panels. It resolves the saved layout against the known pages, previews and saves new
 * orders, takes and applies snapshots, and answers the hit tests of the screen and the drag.
 *
 * <p>One instance lives as long as its screen; {@link #build} runs on every init. The cells keep
 * their identity across previews and refreshes, so a drag can hold on to them; a build makes new ones.
 */
public final class StorageOverlayLayout {
    /** Default page width, in slots. */
    private static final int DEFAULT_PAGE_WIDTH = 9;
    private static final int ROW_HEIGHT = 18;
    private static final int BUTTON_GAP = 2;
    private static final int NOTICE_HEIGHT = 13;
    private static final int NAV_WIDTH = 100;
    /** The scroll panels draw their scrollbar inside their right edge, this wide. */
    private static final int SCROLLBAR_WIDTH = 6;
    /** Panels in the vanilla container geometry the live slots are placed in. */
    private static final int PANEL_WIDTH = 176;
    private static final int INVENTORY_HEIGHT = 98;
    private static final int OVERVIEW_HEIGHT = 85;
    /** Panels draw their content from their top edge. */
    private static final int PANEL_CONTENT_TOP = 0;
    /** Border of the section frame around a section's rows, and the room below its last row. */
    private static final int FRAME_INSET = 4;
    /** Half height of the band around a boundary line that counts as on it. */
    private static final int SLOT_BAND = 2;
    private static final int PARKED = -9999;
    /** Keyboard usage ids of the arrow keys that step through the pages. */
    private static final int KEY_RIGHT = 79;
    private static final int KEY_LEFT = 80;

    private final boolean editMode;
    private boolean rift;
    private StorageOverlayState state = StorageOverlayState.session();
    private @Nullable OverlayActions actions;
    private @Nullable EditNotice editNotice;
    private @Nullable StorageKey liveKey;
    private int builtGeneration;
    private int slotSize = 18;
    private int contentWidth;

    private List<LayoutEntry> entries = List.of();
    private final List<GridCellComponent> cells = new ArrayList<>();
    /** Entry index of each cell. */
    private final List<Integer> cellEntry = new ArrayList<>();
    private final List<GridCellComponent> visibleCells = new ArrayList<>();
    private final Map<StorageKey, PageCardComponent> cards = new HashMap<>();
    private final Map<LayoutEntry, GridCellComponent> markers = new HashMap<>();
    private final List<SectionEndComponent> ends = new ArrayList<>();
    /** Cached stacks per page, as the cards were built with them. */
    private final Map<StorageKey, List<ItemStack>> items = new HashMap<>();
    private final List<PlacedRow> rows = new ArrayList<>();
    private final List<SectionFrame> frames = new ArrayList<>();
    private final List<Boundary> boundaries = new ArrayList<>();
    private final List<NavigationRowComponent> navRows = new ArrayList<>();
    private final List<ToolButton> toolButtons = new ArrayList<>();
    private @Nullable SectionHeaderComponent draggedSection;
    /** The copy target pages are filtered by, as last applied. */
    private ItemStack filter = ItemStack.EMPTY;

    private @Nullable PageViewport overview;
    private @Nullable ScrollContainerWidget navigation;
    private @Nullable EditBoxWidget search;
    private @Nullable CachedPanelComponent overviewPanel;
    private @Nullable CachedPanelComponent inventoryPanel;
    /** The storage index icons in display order, as the overview panel shows them. */
    private List<ItemStack> indexItems = List.of();
    private @Nullable Rect resetButton;
    private @Nullable Rect shareButton;
    private @Nullable Rect noticeUndo;
    private @Nullable Rect noticeDismiss;

    /** View mode: navigation and the page overview. */
    public StorageOverlayLayout() {
        this(false, false);
    }

    private StorageOverlayLayout(boolean editMode, boolean rift) {
        this.editMode = editMode;
        this.rift = rift;
    }

    /** The layout editor for the storage or the rift pages. */
    public static StorageOverlayLayout forEditMode(boolean rift) {
        return new StorageOverlayLayout(true, rift);
    }

    // ------------------------------------------------------------------
    // Layout data
    // ------------------------------------------------------------------

    public static int pageWidth() {
        return DEFAULT_PAGE_WIDTH;
    }

    /** The page's stored width, or the default when it has none. */
    public static int pageWidth(StorageKey key) {
        return PageWidths.getInstance().get(key).orElse(DEFAULT_PAGE_WIDTH);
    }

    /** First index of the stack holding cell {@code index}; the cell itself when it is not stacked. */
    public static int stackStart(List<GridCellComponent> cells, int index) {
        int tag = cells.get(index).stackTag();
        int start = index;
        while (tag != GridCellComponent.NO_STACK && start > 0 && cells.get(start - 1).stackTag() == tag) {
            start--;
        }
        return start;
    }

    /** Exclusive end index of the stack holding cell {@code index}. */
    public static int stackEnd(List<GridCellComponent> cells, int index) {
        int tag = cells.get(index).stackTag();
        int end = index + 1;
        while (tag != GridCellComponent.NO_STACK && end < cells.size() && cells.get(end).stackTag() == tag) {
            end++;
        }
        return end;
    }

    /**
     * The layout of a context as it stands: the saved arrangement reconciled with the known pages,
     * or those pages in their default order when none was saved, plus the context's widths and names.
     */
    public static LayoutSnapshot snapshot(PageLayout.Context context) {
        return new LayoutSnapshot(entries(context, defaultOrder(context)), inContext(PageWidths.getInstance().all(), context),
                inContext(PageNames.getInstance().all(), context));
    }

    private static List<LayoutEntry> entries(PageLayout.Context context, List<StorageKey> known) {
        return PageLayout.getInstance().resolve(context, known).orElseGet(() -> pages(known));
    }

    /** The known pages of a context: by their stored position first, then by type and number. */
    private static List<StorageKey> defaultOrder(PageLayout.Context context) {
        return PageCache.getInstance().allKnown().stream().filter(context::holds)
                .sorted(Comparator.comparing((StorageKey k) -> PageOrder.getInstance().get(k).orElse(Integer.MAX_VALUE))
                        .thenComparing(StorageKey::type).thenComparingInt(StorageKey::page))
                .toList();
    }

    private static List<LayoutEntry> pages(List<StorageKey> keys) {
        return keys.stream().<LayoutEntry>map(LayoutEntry.Page::new).toList();
    }

    private static <V> Map<StorageKey, V> inContext(Map<StorageKey, V> values, PageLayout.Context context) {
        Map<StorageKey, V> result = new HashMap<>();
        values.forEach((key, value) -> {
            if (context.holds(key)) result.put(key, value);
        });
        return result;
    }

    private PageLayout.Context context() {
        return PageLayout.Context.of(rift);
    }

    public boolean isRiftContext() {
        return rift;
    }

    public LayoutSnapshot snapshot() {
        return snapshot(context());
    }

    /** Writes the picked parts of a snapshot over the edited context. */
    public void applySnapshot(LayoutSnapshot snapshot, boolean arrangement, boolean widths, boolean names) {
        PageLayout.Context context = context();
        if (arrangement) {
            PageLayout.getInstance().setOrder(context, snapshot.entries());
        }
        if (widths) {
            inContext(PageWidths.getInstance().all(), context).keySet().forEach(PageWidths.getInstance()::clear);
            snapshot.widths().forEach(PageWidths.getInstance()::set);
        }
        if (names) {
            inContext(PageNames.getInstance().all(), context).keySet().forEach(key -> PageNames.getInstance().set(key, ""));
            snapshot.names().forEach(PageNames.getInstance()::set);
        }
        entries = snapshot(context).entries();
    }

    /** How many custom values a part holds in the edited context; an arrangement counts its pages. */
    public int customCount(ResetPart part) {
        PageLayout.Context context = context();
        return switch (part) {
            case ARRANGEMENT -> {
                List<StorageKey> known = defaultOrder(context);
                yield PageLayout.getInstance().resolve(context, known).filter(saved -> !saved.equals(pages(known)))
                        .map(saved -> new LayoutSnapshot(saved, Map.of(), Map.of()).pageCount()).orElse(0);
            }
            case WIDTHS -> inContext(PageWidths.getInstance().all(), context).size();
            case NAMES -> inContext(PageNames.getInstance().all(), context).size();
        };
    }

    /** Puts the picked parts of the edited context back to default. */
    public void resetLayout(Set<ResetPart> parts) {
        if (parts.contains(ResetPart.ARRANGEMENT)) {
            PageLayout.getInstance().clear(context());
        }
        // Widths and names go back to default by taking those of a snapshot that has none.
        applySnapshot(new LayoutSnapshot(List.of(), Map.of(), Map.of()), false,
                parts.contains(ResetPart.WIDTHS), parts.contains(ResetPart.NAMES));
    }

    /** A fresh, mutable copy of the entries shown, previews included. */
    public List<LayoutEntry> currentEntries() {
        return new ArrayList<>(entries);
    }

    /** Saves an order for the edited context without rebuilding. */
    public void saveOrder(List<LayoutEntry> order) {
        PageLayout.getInstance().setOrder(context(), order);
        entries = List.copyOf(order);
    }

    /** Shows an order without saving it; the cells are re-flowed, not rebuilt. */
    public void previewEntries(List<LayoutEntry> order) {
        entries = List.copyOf(order);
        refresh();
    }

    /** Shows the cells in the given order: consecutive cells sharing a stack tag form one stack. */
    public void previewOrder(List<GridCellComponent> order) {
        List<LayoutEntry> result = new ArrayList<>();
        for (int i = 0; i < order.size(); ) {
            int end = stackEnd(order, i);
            if (end - i == 1) {
                result.add(order.get(i).entry());
            } else {
                result.add(LayoutOps.stackOf(order.subList(i, end).stream()
                        .map(cell -> ((PageCardComponent) cell).getKey()).toList()));
            }
            i = end;
        }
        previewEntries(result);
    }

    /** Entry index the cell at {@code cellIndex} belongs to; past the last cell, the entry count. */
    public int entryIndexOfCell(int cellIndex) {
        return cellIndex < cellEntry.size() ? cellEntry.get(cellIndex) : entries.size();
    }

    public List<LayoutEntry> entriesBeforeCell(int cellIndex) {
        return new ArrayList<>(entries.subList(0, entryIndexOfCell(cellIndex)));
    }

    public int nextSpacerId() {
        return entries.stream().mapToInt(e -> e instanceof LayoutEntry.Spacer s ? s.id() + 1 : 0).max().orElse(0);
    }

    public int nextSectionId() {
        return entries.stream().mapToInt(e -> e instanceof LayoutEntry.Section s ? s.id() + 1 : 0).max().orElse(0);
    }

    /** The pages sharing the key's stack, the key included. */
    public Iterable<StorageKey> stackMates(StorageKey key) {
        int at = LayoutOps.indexOfKey(entries, key);
        return at < 0 ? List.of(key) : LayoutOps.keysOf(entries.get(at));
    }

    public List<GridCellComponent> getCells() {
        return Collections.unmodifiableList(cells);
    }

    public List<GridCellComponent> getVisibleCells() {
        return Collections.unmodifiableList(visibleCells);
    }

    // ------------------------------------------------------------------
    // Build
    // ------------------------------------------------------------------

    public void setEditNotice(@Nullable EditNotice editNotice) {
        this.editNotice = editNotice;
    }

    /**
     * Builds the scene into the screen. Everything is made anew, so a rebuild drops the old cells.
     *
     * @param liveKey   the page the screen holds live, or null when it shows cached pages only; it
     *                  becomes the open page and decides the context
     * @param liveSlots how many slots the live page shows below its header row (its card gets that
     *                  many empty slots for the live ones to sit in)
     */
    public void build(IScreen screen, Font font, int width, int height, StorageOverlayState state,
                      @Nullable StorageKey liveKey, int liveSlots, OverlayActions actions) {
        this.state = state;
        this.actions = actions;
        this.liveKey = liveKey;
        if (liveKey != null) {
            rift = liveKey.type() == StorageKey.Type.RIFT;
            state.setOpenKey(liveKey);
        }
        builtGeneration = state.generation();
        slotSize = LayoutSpacing.slotSize();
        filter = CopyHighlight.filterTarget();
        toolButtons.clear();
        resetButton = shareButton = noticeUndo = noticeDismiss = null;

        int gap = LayoutSpacing.panelGap();
        int top = ModWidgetSpace.topMargin(LayoutSpacing.topMargin());
        int bottom = height - ModWidgetSpace.bottomMargin(LayoutSpacing.bottomMargin(), false);
        int left = LayoutSpacing.horizontalMargin();
        int right = width - left;

        // Panels: side by side under the pages, or one above the other beside them.
        InventoryPosition position = EnhancedStorageConfig.inventoryPosition;
        int panelX;
        int panelY;
        int inventoryX;
        int inventoryY;
        if (position == InventoryPosition.BOTTOM) {
            panelX = (left + right - 2 * PANEL_WIDTH - gap) / 2;
            panelY = bottom - OVERVIEW_HEIGHT;
            inventoryX = panelX + PANEL_WIDTH + gap;
            inventoryY = bottom - INVENTORY_HEIGHT;
            bottom = inventoryY - gap;
        } else {
            panelX = inventoryX = position == InventoryPosition.LEFT ? left : right - PANEL_WIDTH;
            panelY = top;
            inventoryY = top + OVERVIEW_HEIGHT + gap;
            if (position == InventoryPosition.LEFT) left += PANEL_WIDTH + gap;
            else right -= PANEL_WIDTH + gap;
        }
        buildPanels(screen, width, height, panelX, panelY, inventoryX, inventoryY);

        navigation = null;
        NavigationPanelSide side = EnhancedStorageConfig.navigationPanel;
        if (side != NavigationPanelSide.DISABLED) {
            int navX = side == NavigationPanelSide.LEFT ? left : right - NAV_WIDTH;
            if (side == NavigationPanelSide.LEFT) left += NAV_WIDTH + gap;
            else right -= NAV_WIDTH + gap;
            addComponent(screen, new SpriteComponent(navX, top, NAV_WIDTH, bottom - top, OverlayStyle.Sprite.MAIN_PANEL.id()), width, height);
            addComponent(screen, new NavigationTitleComponent(navX, top, NAV_WIDTH, null), width, height);
            ScrollContainerWidget list = new ScrollContainerWidget(NAV_WIDTH,
                    bottom - top - NavigationTitleComponent.HEIGHT - BUTTON_GAP, 0);
            list.setX(navX);
            list.setY(top + NavigationTitleComponent.HEIGHT);
            navigation = list;
            screen.addWidget(list);
        }

        buildToolbar(screen, font, width, height, left, right, top);
        top += ROW_HEIGHT + gap;
        if (editNotice != null) {
            buildNotice(screen, font, width, height, left, right, top);
            top += NOTICE_HEIGHT + gap;
        }

        addComponent(screen, new SpriteComponent(left, top, right - left, bottom - top, OverlayStyle.Sprite.MAIN_PANEL.id()), width, height);
        int pad = LayoutSpacing.innerPadding();
        PageViewport viewport = new PageViewport(right - left - 2 * pad, bottom - top - 2 * pad,
                LayoutSpacing.cardSpacing(), state::setOverviewScroll);
        viewport.setX(left + pad);
        viewport.setY(top + pad);
        viewport.setBackgroundPainter(this::paintFrames);
        viewport.setPageLayer(AnimatedItemThrottle::isLimiting,
                () -> new LayerInputs(state.getSearchQuery(), CopyHighlight.target(), state.getOpenKey()));
        overview = viewport;
        contentWidth = viewport.getWidth() - SCROLLBAR_WIDTH - LayoutSpacing.scrollbarGap();
        screen.addWidget(viewport);

        createCells(liveSlots);
        double overviewScroll = state.overviewScroll();
        refresh();
        viewport.setScrollAmount(overviewScroll);
        if (navigation != null) navigation.setScrollAmount(state.navigationScroll());
    }

    private static void addComponent(IScreen screen, IComponent component, int width, int height) {
        component.updateParentPosition(0, 0, width, height);
        screen.addComponent(component);
    }

    private void buildToolbar(IScreen screen, Font font, int width, int height, int left, int right, int top) {
        List<ToolbarButtonComponent> buttons = new ArrayList<>();
        int x = right;
        if (editMode) {
            resetButton = toolButton(buttons, x -= ROW_HEIGHT, top, OverlayStyle.Sprite.RESET_ICON, null,
                    "Reset Layout", "Put parts of the layout back to default");
            shareButton = toolButton(buttons, x -= ROW_HEIGHT + BUTTON_GAP, top, OverlayStyle.Sprite.SHARE_ICON, null,
                    "Share Layout", "Copy your layout or paste one");
            x -= BUTTON_GAP;
        }
        OverlayActions actions = this.actions;
        toolButton(buttons, x -= ROW_HEIGHT, top, OverlayStyle.Sprite.THEME_ICON, () -> {
            OverlayStyle.cycle();
            actions.rebuild().run();
        }, "Theme: " + OverlayStyle.displayName(), "Click to switch");
        toolButton(buttons, x -= ROW_HEIGHT + BUTTON_GAP, top, OverlayStyle.Sprite.SETTINGS_ICON, actions.openSettings(),
                "Settings", "Open the Enhanced Storage settings");
        toolButton(buttons, x -= ROW_HEIGHT + BUTTON_GAP, top, OverlayStyle.Sprite.EDIT_ICON, actions.toggleEditMode(),
                editMode ? "Done" : "Edit Layout", editMode ? "Leave the layout editor" : "Arrange, name and size your pages");
        buttons.forEach(button -> addComponent(screen, button, width, height));

        EditBoxWidget box = new EditBoxWidget(font, left, top, Math.max(0, x - BUTTON_GAP - left), ROW_HEIGHT,
                Component.literal("Search"));
        box.setMaxLength(256);
        box.setValue(state.getSearchQuery());
        box.setResponder(text -> {
            state.setSearchQuery(text);
            refresh();
        });
        search = box;
        screen.addWidget(box);
    }

    private Rect toolButton(List<ToolbarButtonComponent> buttons, int x, int y, OverlayStyle.Sprite icon,
                            @Nullable Runnable action, String title, String hint) {
        buttons.add(ToolbarButtonComponent.icon(x, y, ROW_HEIGHT, icon.id(),
                List.of(ToolbarButtonComponent.title(title), ToolbarButtonComponent.hint(hint))));
        Rect bounds = new Rect(x, y, ROW_HEIGHT, ROW_HEIGHT);
        if (action != null) toolButtons.add(new ToolButton(bounds, action));
        return bounds;
    }

    private void buildNotice(IScreen screen, Font font, int width, int height, int left, int right, int top) {
        EditNotice notice = editNotice;
        SpriteComponent banner = new SpriteComponent(left, top, right - left, NOTICE_HEIGHT, OverlayStyle.Sprite.PAGE_CARD_ACTIVE.id());
        int textY = (NOTICE_HEIGHT - font.lineHeight) / 2 + 1;
        int dismissX = right - left - 4 - font.width("Dismiss");
        int undoX = dismissX - 8 - font.width("Undo");
        banner.addComponent(new TextComponent(4, textY, Component.literal(notice.notice()), OverlayStyle.titleColor()));
        // The detail stops short of Undo; cut text shows whole in its tooltip.
        int detailX = 8 + font.width(notice.notice());
        banner.addComponent(new TruncatedTextComponent(detailX, textY, undoX - 8 - detailX,
                Component.literal(notice.detail()), OverlayStyle.secondaryTextColor()));
        banner.addComponent(new TextComponent(undoX, textY, Component.literal("Undo"), OverlayStyle.accentColor()));
        banner.addComponent(new TextComponent(dismissX, textY, Component.literal("Dismiss"), OverlayStyle.accentColor()));
        addComponent(screen, banner, width, height);
        noticeUndo = new Rect(left + undoX - 2, top, font.width("Undo") + 4, NOTICE_HEIGHT);
        noticeDismiss = new Rect(left + dismissX - 2, top, font.width("Dismiss") + 4, NOTICE_HEIGHT);
    }

    /** The storage overview shows the index icons, the inventory panel the player's items; live slots take their place. */
    private void buildPanels(IScreen screen, int width, int height, int panelX, int panelY, int inventoryX, int inventoryY) {
        boolean liveIndex = liveKey != null && liveKey.type() == StorageKey.Type.STORAGE_INDEX;
        CachedPanelComponent storage = new CachedPanelComponent(panelX, panelY, PANEL_WIDTH, OVERVIEW_HEIGHT,
                OverlayStyle.Sprite.STORAGE_OVERVIEW.id(), AnimatedItemThrottle::isLimiting);
        storage.addComponent(label("Ender Chest", PANEL_CONTENT_TOP + 4));
        storage.addComponent(label("Backpacks", PANEL_CONTENT_TOP + 32));
        indexItems = liveIndex ? List.of() : PageCache.getInstance().get(new StorageKey(StorageKey.Type.STORAGE_INDEX, 1))
                .map(PageCache.Page::items).orElse(List.of());
        for (int i = 0; i < indexItems.size(); i++) {
            if (!indexItems.get(i).isEmpty()) {
                storage.addComponent(new TooltipItemComponent(IndexGrid.cellX(i % IndexGrid.COLUMNS) + 1,
                        PANEL_CONTENT_TOP + IndexGrid.rowY(i / IndexGrid.COLUMNS) + 1, indexItems.get(i), false));
            }
        }
        CachedPanelComponent inventory = new CachedPanelComponent(inventoryX, inventoryY, PANEL_WIDTH, INVENTORY_HEIGHT,
                OverlayStyle.Sprite.STORAGE_INVENTORY.id(), AnimatedItemThrottle::isLimiting);
        inventory.addComponent(label("Inventory", PANEL_CONTENT_TOP + 4));
        LocalPlayer player = Minecraft.getInstance().player;
        if (liveKey == null && player != null) {
            // Hotbar first in the list, drawn last: three main rows from y 15, the hotbar 4 px below them.
            List<ItemStack> stacks = player.getInventory().getNonEquipmentItems();
            for (int i = 0; i < Math.min(Inventory.INVENTORY_SIZE, stacks.size()); i++) {
                int y = PANEL_CONTENT_TOP + 15 + (i < 9 ? 3 * 18 + 4 : (i / 9 - 1) * 18);
                if (!stacks.get(i).isEmpty()) {
                    inventory.addComponent(new TooltipItemComponent(8 + i % 9 * 18, y, stacks.get(i), true));
                }
            }
        }
        addComponent(screen, storage, width, height);
        addComponent(screen, inventory, width, height);
        overviewPanel = storage;
        inventoryPanel = inventory;
    }

    private static TextComponent label(String text, int y) {
        TextComponent label = new TextComponent(8, y, Component.literal(text), OverlayStyle.titleColor());
        label.setDrawShadow(OverlayStyle.titleShadow());
        return label;
    }

    /** Resolves the entries and makes a card per page and a marker cell per spacer and section. */
    private void createCells(int liveSlots) {
        cells.clear();
        cards.clear();
        markers.clear();
        ends.clear();
        items.clear();
        draggedSection = null;
        List<StorageKey> known = new ArrayList<>(defaultOrder(context()));
        // The live page exists even before its first capture makes it known.
        if (liveKey != null && context().holds(liveKey) && !known.contains(liveKey)) known.add(liveKey);
        entries = entries(context(), known);
        for (LayoutEntry entry : entries) {
            for (StorageKey key : LayoutOps.keysOf(entry)) {
                int across = pageWidth(key);
                PageCache.Page page = PageCache.getInstance().get(key).orElse(null);
                List<ItemStack> shown = page != null ? page.items() : List.of();
                items.put(key, shown);
                if (key.equals(liveKey)) {
                    shown = Collections.nCopies(liveSlots, ItemStack.EMPTY);
                } else if (page == null) {
                    shown = Collections.nCopies(across, ItemStack.EMPTY);
                }
                cards.put(key, new PageCardComponent(key, across, slotSize, shown, page != null || key.equals(liveKey)));
            }
        }
    }

    private GridCellComponent markerOf(LayoutEntry entry) {
        return markers.computeIfAbsent(entry, e -> switch (e) {
            case LayoutEntry.Spacer spacer -> new SpacerCardComponent(
                    spacer.fill() ? 0 : PageCardComponent.width(spacer.slots(), slotSize), 0, spacer);
            case LayoutEntry.Section section -> {
                int[] stats = sectionStats(section);
                yield new SectionHeaderComponent(contentWidth, section, section.collapsed(), editMode, stats[0], stats[1]);
            }
            default -> throw new IllegalArgumentException("Not a marker: " + e);
        });
    }

    /** Pages in the section, and the empty slots of its cached ones. */
    private int[] sectionStats(LayoutEntry.Section section) {
        int[] stats = new int[2];
        for (int i = entries.indexOf(section) + 1; i < entries.size(); i++) {
            LayoutEntry entry = entries.get(i);
            if (entry instanceof LayoutEntry.Section || entry instanceof LayoutEntry.SectionEnd) break;
            for (StorageKey key : LayoutOps.keysOf(entry)) {
                stats[0]++;
                stats[1] += (int) items.getOrDefault(key, List.of()).stream().filter(ItemStack::isEmpty).count();
            }
        }
        return stats;
    }

    // ------------------------------------------------------------------
    // Flow
    // ------------------------------------------------------------------

    /** Re-flows the cells for the current entries, collapse state, search and filter. */
    public void refresh() {
        PageViewport viewport = overview;
        if (viewport == null) return;
        for (IComponent row : List.copyOf(viewport.getComponents())) {
            for (IComponent cell : List.copyOf(row.getComponents())) row.removeComponent(cell);
            viewport.removeComponent(row);
        }
        cells.clear();
        cellEntry.clear();
        visibleCells.clear();
        rows.clear();
        frames.clear();
        boundaries.clear();
        int endCount = 0;
        for (int e = 0; e < entries.size(); e++) {
            LayoutEntry entry = entries.get(e);
            List<StorageKey> keys = LayoutOps.keysOf(entry);
            for (StorageKey key : keys) {
                PageCardComponent card = cards.get(key);
                if (card == null) continue;
                card.setStackTag(keys.size() > 1 ? e : GridCellComponent.NO_STACK);
                addCell(card, e);
            }
            if (entry instanceof LayoutEntry.SectionEnd) {
                if (endCount == ends.size()) ends.add(new SectionEndComponent(contentWidth - 2 * FRAME_INSET, FRAME_INSET));
                addCell(ends.get(endCount++), e);
            } else if (keys.isEmpty()) {
                addCell(markerOf(entry), e);
            }
        }
        String query = state.getSearchQuery().strip();
        IComponent above = null;
        for (int i = 0; i < cells.size(); ) {
            GridCellComponent cell = cells.get(i);
            int end = CardDragController.nextBoundary(cells, i + 1);
            if (cell instanceof SectionHeaderComponent header) {
                header.setSearchMatches(query.isEmpty() ? -1 : countMatches(i + 1, end, query));
                boolean open = !header.isCollapsed() && header != draggedSection;
                header.setOpen(open);
                EmptyComponent headerRow = addRow(0, open ? SectionHeaderComponent.OPEN_HEIGHT : SectionHeaderComponent.CLOSED_HEIGHT);
                place(headerRow, header, 0, 0);
                boundaries.add(new Boundary(i, above, headerRow));
                IComponent lastRow = headerRow;
                IComponent bottomRow = headerRow;
                if (open) {
                    int before = rows.size();
                    flow(i + 1, end, FRAME_INSET, contentWidth - 2 * FRAME_INSET, header);
                    if (rows.size() > before) lastRow = rows.getLast().row();
                }
                if (end < cells.size() && cells.get(end) instanceof SectionEndComponent sectionEnd) {
                    if (open) {
                        bottomRow = addRow(FRAME_INSET, FRAME_INSET);
                        place((EmptyComponent) bottomRow, sectionEnd, 0, 0);
                    }
                    end++;
                }
                frames.add(new SectionFrame(header, lastRow, bottomRow));
                above = bottomRow;
            } else if (cell instanceof SectionEndComponent) {
                end = i + 1;
            } else {
                int before = rows.size();
                flow(i, end, 0, contentWidth, null);
                for (int r = before; r < rows.size(); r++) {
                    boundaries.add(new Boundary(cells.indexOf(rows.get(r).first()), above, rows.get(r).row()));
                    above = rows.get(r).row();
                }
            }
            i = end;
        }
        boundaries.add(new Boundary(cells.size(), above, null));
        viewport.setScrollAmount(viewport.scrollAmount());
        refreshNavigation(query);
    }

    private void addCell(GridCellComponent cell, int entryIndex) {
        cells.add(cell);
        cellEntry.add(entryIndex);
        // Unplaced cells stay far off screen, so no hit test finds them.
        cell.setX(PARKED);
        cell.setY(PARKED);
        cell.updateParentPosition(0, 0, 0, 0);
    }

    private EmptyComponent addRow(int x, int height) {
        EmptyComponent row = new EmptyComponent(x, 0, contentWidth - 2 * x, height);
        overview.addComponent(row);
        return row;
    }

    private void place(EmptyComponent row, GridCellComponent cell, int x, int y) {
        cell.setX(x);
        cell.setY(y);
        row.addComponent(cell);
        visibleCells.add(cell);
    }

    /** Packs cells {@code from..to} into rows at {@code x}, {@code limit} wide; a stack is one column. */
    private void flow(int from, int to, int x, int limit, @Nullable SectionHeaderComponent section) {
        List<List<GridCellComponent>> units = new ArrayList<>();
        List<RowFlow.Box> boxes = new ArrayList<>();
        int spacing = LayoutSpacing.columnGap();
        for (int i = from; i < to; ) {
            int end = stackEnd(cells, i);
            List<GridCellComponent> unit = new ArrayList<>();
            int width = 0;
            int height = -spacing;
            for (GridCellComponent cell : cells.subList(i, end)) {
                if (cell instanceof PageCardComponent card && !passesFilter(card.getKey())) continue;
                unit.add(cell);
                width = Math.max(width, cell.getWidth());
                height += cell.getHeight() + spacing;
            }
            i = end;
            if (unit.isEmpty()) continue;
            units.add(unit);
            boolean fill = unit.getFirst() instanceof SpacerCardComponent spacer && spacer.isFill();
            // A fill spacer takes what its row leaves, so its last width does not count.
            boxes.add(unit.getFirst() instanceof SpacerCardComponent ? new RowFlow.Box(fill ? 0 : width, 0, fill)
                    : new RowFlow.Box(width, height));
        }
        for (int b = 0; b < boxes.size(); ) {
            RowFlow.Row packed = RowFlow.pack(boxes, b, boxes.size(), limit, spacing, PageCardComponent.height(1, slotSize));
            EmptyComponent row = addRow(x, packed.height());
            for (int u = b; u < packed.end(); u++) {
                RowFlow.Spot spot = packed.spots().get(u - b);
                int y = spot.y();
                for (GridCellComponent cell : units.get(u)) {
                    if (cell instanceof SpacerCardComponent spacer) {
                        spacer.setSlotHeight(spot.lineHeight());
                        if (spacer.isFill()) spacer.setWidth(limit - spot.x());
                    }
                    place(row, cell, spot.x(), y);
                    y += cell.getHeight() + spacing;
                }
            }
            rows.add(new PlacedRow(row, units.get(b).getFirst(), units.get(packed.end() - 1).getLast(), section));
            b = packed.end();
        }
    }

    private boolean passesFilter(StorageKey key) {
        return filter.isEmpty() || items.getOrDefault(key, List.of()).stream().anyMatch(CopyHighlight::isCopy);
    }

    private boolean matches(StorageKey key, String query) {
        return items.getOrDefault(key, List.of()).stream().anyMatch(s -> ItemSearch.matches(s, query));
    }

    /** How many page cards among cells {@code from..to} match the query. */
    private int countMatches(int from, int to, String query) {
        return (int) cells.subList(from, to).stream()
                .filter(c -> c instanceof PageCardComponent card && matches(card.getKey(), query)).count();
    }

    /** One row per section and per page, pages indented under an open section. */
    private void refreshNavigation(String query) {
        ScrollContainerWidget list = navigation;
        if (list == null) return;
        for (NavigationRowComponent row : navRows) list.removeComponent(row);
        navRows.clear();
        int itemWidth = list.getWidth() - SCROLLBAR_WIDTH;
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i) instanceof SectionHeaderComponent header) {
                int end = CardDragController.nextBoundary(cells, i + 1);
                boolean listed = !header.entry().collapsed() && end > i + 1;
                navRows.add(NavigationRowComponent.section(itemWidth, header, listed,
                        !query.isEmpty() && countMatches(i + 1, end, query) == 0));
                for (int j = i + 1; listed && j < end; j++) {
                    if (cells.get(j) instanceof PageCardComponent card) navRows.add(pageRow(itemWidth, card, true, hasPage(j + 1, end), query));
                }
                i = end - 1;
            } else if (cells.get(i) instanceof PageCardComponent card) {
                navRows.add(pageRow(itemWidth, card, false, false, query));
            }
        }
        navRows.forEach(list::addComponent);
        list.setScrollAmount(list.scrollAmount());
    }

    private boolean hasPage(int from, int to) {
        return cells.subList(from, to).stream().anyMatch(c -> c instanceof PageCardComponent);
    }

    private NavigationRowComponent pageRow(int itemWidth, PageCardComponent card, boolean indented, boolean continues, String query) {
        StorageKey key = card.getKey();
        return NavigationRowComponent.page(itemWidth, card, indented, continues, key.equals(state.getOpenKey()),
                (!query.isEmpty() && !matches(key, query)) || !passesFilter(key));
    }

    /** Section frames, painted beneath the cells. */
    private void paintFrames(GuiGraphicsExtractor graphics) {
        for (SectionFrame frame : frames) {
            Rect bounds = frame.bounds();
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SECTION_FRAME.id(),
                    bounds.x(), bounds.y(), bounds.width(), bounds.height());
        }
    }

    /** Applies the copy filter when its target changed: pages without a copy leave the overview. */
    public void updateCopyFilter() {
        ItemStack target = CopyHighlight.filterTarget();
        if (target != filter) {
            filter = target;
            refresh();
        }
    }

    public void setDraggedSection(@Nullable SectionHeaderComponent header) {
        draggedSection = header;
        refresh();
    }

    /** Rebuilds when the known pages or the profile changed since the build. */
    public void tick() {
        if (navigation != null) state.setNavigationScroll(navigation.scrollAmount());
        if (actions != null && builtGeneration != state.generation()) {
            actions.rebuild().run();
        }
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------

    /** Toolbar, navigation rows, section header buttons, and in view mode page cards and index icons. */
    public boolean handleButtonClick(MouseButtonEvent event) {
        if (event.button() != 1 || actions == null) return false;
        double x = event.x();
        double y = event.y();
        for (ToolButton button : toolButtons) {
            if (button.bounds().contains(x, y)) {
                button.action().run();
                return true;
            }
        }
        if (Rect.contains(getNavigationBounds(), x, y)) {
            for (NavigationRowComponent row : navRows) {
                if (!row.bounds().contains(x, y)) continue;
                if (row.target() instanceof SectionHeaderComponent header && row.isOverTriangle(x, y)) {
                    toggleCollapse(header.entry());
                    return true;
                }
                scrollTo(row.target());
                if (!editMode && row.target() instanceof PageCardComponent card) openPage(card.getKey());
                return true;
            }
        }
        if (Rect.contains(getPageOverviewBounds(), x, y)) {
            for (GridCellComponent cell : visibleCells) {
                if (cell instanceof SectionHeaderComponent header && header.isOverArrow(x, y)) {
                    toggleCollapse(header.entry());
                    return true;
                }
                if (cell instanceof SectionHeaderComponent header && header.isOverTrash(x, y)) {
                    deleteSection(header.entry());
                    return true;
                }
                // The live page's card holds real slots; clicks on it belong to them.
                if (!editMode && cell instanceof PageCardComponent card && !card.getKey().equals(liveKey)
                        && card.bounds().contains(x, y)) {
                    openPage(card.getKey());
                    return true;
                }
            }
        }
        CachedPanelComponent panel = overviewPanel;
        if (!editMode && panel != null) {
            int index = IndexGrid.cellAt((int) x - panel.getTotalX(), (int) y - panel.getTotalY() - PANEL_CONTENT_TOP);
            if (index >= 0 && index < indexItems.size() && !indexItems.get(index).isEmpty()) {
                StorageKey key = StorageKey.fromIndexItem(indexItems.get(index).getHoverName()).orElse(null);
                if (key != null) {
                    openPage(key);
                    return true;
                }
            }
        }
        return false;
    }

    private void openPage(StorageKey key) {
        actions.onCardClick().accept(key);
        refresh();
    }

    private void scrollTo(GridCellComponent cell) {
        PageViewport viewport = overview;
        if (viewport != null && visibleCells.contains(cell)) {
            viewport.setScrollAmount(viewport.scrollAmount() + cell.getTotalY() - viewport.getY());
        }
    }

    private void toggleCollapse(LayoutEntry.Section section) {
        List<LayoutEntry> order = currentEntries();
        int at = order.indexOf(section);
        if (at < 0) return;
        order.set(at, section.withCollapsed(!section.collapsed()));
        saveOrder(order);
        actions.rebuild().run();
    }

    /** Removes the section and its end marker; its pages stay where they were. */
    private void deleteSection(LayoutEntry.Section section) {
        List<LayoutEntry> order = currentEntries();
        int at = order.indexOf(section);
        if (at < 0) return;
        order.remove(at);
        for (int i = at; i < order.size() && !(order.get(i) instanceof LayoutEntry.Section); i++) {
            if (order.get(i) instanceof LayoutEntry.SectionEnd) {
                order.remove(i);
                break;
            }
        }
        saveOrder(order);
        actions.rebuild().run();
    }

    /** Left and right open the previous and next page in view mode. */
    public boolean handleNavigationKey(KeyEvent event) {
        if (editMode || actions == null || event.hasControlDownWithQuirk() || event.hasAltDown()
                || (event.key() != KEY_LEFT && event.key() != KEY_RIGHT)) {
            return false;
        }
        List<StorageKey> pages = visibleCells.stream()
                .filter(c -> c instanceof PageCardComponent).map(c -> ((PageCardComponent) c).getKey()).toList();
        if (pages.isEmpty()) return false;
        int at = pages.indexOf(state.getOpenKey());
        int next = at < 0 ? 0 : Math.clamp(at + (event.key() == KEY_RIGHT ? 1 : -1), 0, pages.size() - 1);
        if (next == at) return false;
        openPage(pages.get(next));
        scrollTo(cards.get(pages.get(next)));
        return true;
    }

    /** Fills the search with the item's name. */
    public void searchFor(ItemStack stack) {
        if (stack.isEmpty()) return;
        String name = ChatFormatting.stripFormatting(stack.getHoverName().getString());
        if (search != null) {
            search.setValue(name);
        } else {
            state.setSearchQuery(name);
            refresh();
        }
    }

    // ------------------------------------------------------------------
    // Hit tests
    // ------------------------------------------------------------------

    public boolean isOverNoticeUndo(double x, double y) {
        return Rect.contains(noticeUndo, x, y);
    }

    public boolean isOverNoticeDismiss(double x, double y) {
        return Rect.contains(noticeDismiss, x, y);
    }

    public boolean isOverResetButton(double x, double y) {
        return Rect.contains(resetButton, x, y);
    }

    public boolean isOverShareButton(double x, double y) {
        return Rect.contains(shareButton, x, y);
    }

    /** The section slot on a boundary line, where a click inserts a section. */
    public @Nullable SectionSlot sectionSlotAt(double x, double y) {
        return boundaryAt(x, y, false);
    }

    /**
     * The boundary between top-level blocks at the point.
     *
     * @param wide whether the whole gap between the blocks counts, not only the band on the line
     */
    public @Nullable SectionSlot boundaryAt(double x, double y, boolean wide) {
        Rect view = getPageOverviewBounds();
        if (!Rect.contains(view, x, y)) return null;
        for (Boundary boundary : boundaries) {
            int line = boundary.lineY(view);
            int top = line - SLOT_BAND;
            int bottom = line + SLOT_BAND;
            if (wide && boundary.above() != null) top = Math.min(top, bottomOf(boundary.above()));
            if (wide && boundary.below() != null) bottom = Math.max(bottom, boundary.below().getTotalY());
            if (y >= top && y < bottom) {
                return new SectionSlot(boundary.index(), view.x(), line, contentWidth);
            }
        }
        return null;
    }

    /** Where section slot labels may show: the page overview. */
    public Rect boundaryArea() {
        Rect view = getPageOverviewBounds();
        return view != null ? view : new Rect(0, 0, 0, 0);
    }

    public @Nullable SectionFrame sectionFrameAt(double x, double y) {
        if (!Rect.contains(getPageOverviewBounds(), x, y)) return null;
        for (SectionFrame frame : frames) {
            if (frame.bounds().contains(x, y)) return frame;
        }
        return null;
    }

    public @Nullable PlacedRow ungroupedRowAt(double x, double y) {
        if (!Rect.contains(getPageOverviewBounds(), x, y)) return null;
        for (PlacedRow row : rows) {
            if (row.section() == null && row.bounds().contains(x, y)) return row;
        }
        return null;
    }

    /** Below the last block, or right of the last card in a last ungrouped row. */
    public boolean isPastLastCell(double x, double y) {
        if (!Rect.contains(getPageOverviewBounds(), x, y)) return false;
        IComponent last = boundaries.isEmpty() ? null : boundaries.getLast().above();
        if (last == null || y >= bottomOf(last)) return true;
        PlacedRow row = rows.isEmpty() ? null : rows.getLast();
        return row != null && row.row() == last && y >= last.getTotalY() && x >= row.last().bounds().right();
    }

    /** Where a spacer could go: right of a row's last cell, or past the last cell. */
    public int spacerSlotAt(double x, double y) {
        if (!Rect.contains(getPageOverviewBounds(), x, y)) return -1;
        for (PlacedRow row : rows) {
            Rect bounds = row.bounds();
            if (y >= bounds.y() && y < bounds.bottom() && x >= row.last().bounds().right()) {
                return cells.indexOf(row.last()) + 1;
            }
        }
        return isPastLastCell(x, y) ? cells.size() : -1;
    }

    private static int bottomOf(IComponent row) {
        return row.getTotalY() + row.getHeight();
    }

    /** The cached stack under the mouse, in a visible card or a panel; the same instance every frame. */
    public ItemStack hoveredCachedStack(int mouseX, int mouseY) {
        PageCardComponent card = hoveredCard(mouseX, mouseY);
        if (card != null) return card.stackAt(mouseX, mouseY);
        for (CachedPanelComponent panel : new CachedPanelComponent[]{overviewPanel, inventoryPanel}) {
            if (panel == null) continue;
            for (IComponent child : panel.getComponents()) {
                if (child instanceof TooltipItemComponent item && new Rect(item.getTotalX(), item.getTotalY(), 16, 16).contains(mouseX, mouseY)) {
                    return item.getItemStack();
                }
            }
        }
        return ItemStack.EMPTY;
    }

    private @Nullable PageCardComponent hoveredCard(double x, double y) {
        if (!Rect.contains(getPageOverviewBounds(), x, y)) return null;
        for (GridCellComponent cell : visibleCells) {
            if (cell instanceof PageCardComponent card && card.bounds().contains(x, y)) return card;
        }
        return null;
    }

    /** The hovered card item's tooltip, and the full name of a cut-off navigation row. */
    public void extractOverlayTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        PageCardComponent card = hoveredCard(mouseX, mouseY);
        ItemStack stack = card != null ? card.stackAt(mouseX, mouseY) : ItemStack.EMPTY;
        if (!stack.isEmpty() && !CopyHighlight.hidesTooltips()) {
            graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
        }
        if (Rect.contains(getNavigationBounds(), mouseX, mouseY)) {
            for (NavigationRowComponent row : navRows) {
                if (row.isTruncated() && row.bounds().contains(mouseX, mouseY)) {
                    graphics.setTooltipForNextFrame(font, Component.literal(row.name()), mouseX, mouseY);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Parts
    // ------------------------------------------------------------------

    public @Nullable EditBoxWidget getSearchBox() {
        return search;
    }

    public @Nullable ScrollContainerWidget getNavigationList() {
        return navigation;
    }

    public @Nullable Rect getNavigationBounds() {
        ScrollContainerWidget list = navigation;
        return list == null ? null : new Rect(list.getX(), list.getY(), list.getWidth(), list.getHeight());
    }

    public @Nullable PageViewport getPageOverview() {
        return overview;
    }

    public @Nullable Rect getPageOverviewBounds() {
        PageViewport viewport = overview;
        return viewport == null ? null : new Rect(viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight());
    }

    /** The open page's card while it is shown. */
    public @Nullable PageCardComponent getOpenCard() {
        PageCardComponent card = cards.get(state.getOpenKey());
        return card != null && visibleCells.contains(card) ? card : null;
    }

    public @Nullable SpriteComponent getOverviewPanel() {
        return overviewPanel;
    }

    public @Nullable SpriteComponent getInventoryPanel() {
        return inventoryPanel;
    }

    public int getPanelContentTop() {
        return PANEL_CONTENT_TOP;
    }

    // ------------------------------------------------------------------
    // Types
    // ------------------------------------------------------------------

    /** The parts of a layout the reset dialog can put back to default. */
    public enum ResetPart {
        ARRANGEMENT("Arrangement"),
        WIDTHS("Page widths"),
        NAMES("Page names");

        private final String label;

        ResetPart(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    /** The edit banner: what the last named step did, and a detail line. */
    public record EditNotice(String notice, String detail) {
    }

    /**
     * A boundary between top-level blocks of the overview.
     *
     * @param index cell index a section inserted here starts at; the cell count at the end
     * @param lineY y of the boundary line
     */
    public record SectionSlot(int index, int x, int lineY, int width) {
    }

    /**
     * A section's frame: from its header to below its last row.
     *
     * @param lastRow   the section's last row of cards, or the header's row when it shows none
     * @param bottomRow the row the frame ends with
     */
    public record SectionFrame(SectionHeaderComponent header, IComponent lastRow, IComponent bottomRow) {
        public Rect bounds() {
            return new Rect(header.getTotalX(), header.getTotalY(), header.getWidth(),
                    bottomOf(bottomRow) - header.getTotalY());
        }
    }

    /** A row of cards as placed, with its first and last cell; {@code section} is null outside sections. */
    public record PlacedRow(IComponent row, GridCellComponent first, GridCellComponent last,
                            @Nullable SectionHeaderComponent section) {
        public Rect bounds() {
            return new Rect(row.getTotalX(), row.getTotalY(), row.getWidth(), row.getHeight());
        }
    }

    /** A boundary before the row {@code below} (null at the end), after the row {@code above} (null at the start). */
    private record Boundary(int index, @Nullable IComponent above, @Nullable IComponent below) {
        int lineY(Rect view) {
            if (above == null) return below == null ? view.y() : below.getTotalY();
            if (below == null) return bottomOf(above) + 1;
            return (bottomOf(above) + below.getTotalY()) / 2;
        }
    }

    private record ToolButton(Rect bounds, Runnable action) {
    }

    /** Whatever changes the page layer's drawing without changing its rows. */
    private record LayerInputs(String query, ItemStack copyTarget, @Nullable StorageKey openKey) {
    }
}

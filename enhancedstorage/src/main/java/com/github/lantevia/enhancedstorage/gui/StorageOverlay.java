package com.github.lantevia.enhancedstorage.gui;

import com.daqem.uilib.api.widget.IWidget;
import com.daqem.uilib.gui.AbstractScreen;
import com.daqem.uilib.gui.component.text.TextComponent;
import com.daqem.uilib.gui.widget.EditBoxWidget;
import com.daqem.uilib.gui.widget.ScrollContainerWidget;
import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.gui.component.common.PaintLayerComponent;
import com.github.lantevia.enhancedstorage.gui.component.common.PopupComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.GridCellComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.PageCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.PageWidthSlider;
import com.github.lantevia.enhancedstorage.gui.component.page.SpacerCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionEndComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionHeaderComponent;
import com.github.lantevia.enhancedstorage.gui.highlight.CopyHighlight;
import com.github.lantevia.enhancedstorage.gui.highlight.ItemTotals;
import com.github.lantevia.enhancedstorage.gui.layer.PageLayerCache;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.LayoutOps;
import com.github.lantevia.enhancedstorage.storage.data.LayoutSnapshot;
import com.github.lantevia.enhancedstorage.storage.data.LayoutTransfer;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileSession;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * The full-screen storage overlay. Two faces, one screen:
 *
 * - view mode: page navigation and the page overview.
 * - edit mode: the layout editor, adding drag and drop, renaming, spacers,
 * sections, undo and redo, reset and layout sharing on top of the view.
 */
public class StorageOverlay extends AbstractScreen {
    /**
     * Radius in GUI pixels; compared squared in movedPastThreshold.
     */
    static final int DRAG_THRESHOLD = 4;

    /** Translucent fill behind the add-section label. */
    private static final int SECTION_LABEL_BACKGROUND = 0xC0000000;

    /** label shown at every boundary slot */
    private static final String ADD_SECTION_TEXT = "+ Add section here";

    /** Marks a spacer that fills its row: the whole row is the gap. */
    private static final String FILL_SPACER_TEXT = "Fills the row";
    /**
     * Alpha of the tint on a fill spacer's sprite; fixed spacers use an opaque white tint.
     */
    private static final float FILL_SPACER_ALPHA = 0.5F;

    private final StorageOverlayState state = StorageOverlayState.session();
    private final StorageOverlayLayout layout;
    private final OverlayActions actions = OverlayActions.create(this, state,
            this::onPageCardClicked, this::toggleEditMode, this::rebuildWidgets);

    /**
     * Fixed for the life of the screen; switching modes opens a new screen.
     */
    private final boolean editMode;
    /** Command sent on the first close to return to the live storage screen, or null to just close. */
    private final @Nullable String returnCommand;
    /** True once the return command was already sent. */
    private boolean returnRequested;

    // Drag state
    private final CardDragController drag;
    private @Nullable GridCellComponent pressedCard;
    private boolean pressedOnTitle;
    private boolean pressedOnGrip;
    private double pressX;
    private double pressY;

    /** Open rename edit, or null. */
    private @Nullable Consumer<String> renameCommit;

    /** Shared label, positioned for every boundary slot in paintSectionSlot. */
    private @Nullable TextComponent sectionLabel;

    private @Nullable EditBoxWidget renameBox;

    /** Open popup, if any. Input is captured while it exists, see mouseClicked. */
    private @Nullable PopupComponent popup;
    /**
     * The popup widget that took the press. Only it receives drags and the release; while it is
     * set, history recording waits.
     */
    private @Nullable IWidget popupPressed;

    /** Mouse position from the last render, for painting over widgets rendered with the mouse moved away. */
    private int realMouseX;
    /**
     * Stored on every render because widgets may be drawn with a fake off-screen mouse. The popup
     * and the section label need the true pointer.
     */
    private int realMouseY;

    // Undo/redo
    private @Nullable EditHistory history;
    /**
     * The profile the history was started under; a different profile starts a new history.
     */
    private Optional<String> historyProfile = Optional.empty();
    /** Detail line for the edit notice; set by applyAsNamedStep. */
    private String noticeDetail = "";

    /** Open the paste dialog as soon as the screen first initialises. */
    private boolean importOnOpen;

    public StorageOverlay() {
        this(new StorageOverlayLayout(), false, null);
    }

    private StorageOverlay(StorageOverlayLayout layout, boolean editMode, @Nullable String returnCommand) {
        super(Component.literal("Storage Overlay"));
        this.layout = layout;
        this.editMode = editMode;
        this.returnCommand = returnCommand;
        this.drag = new CardDragController(layout, this::applyOrder);
    }

    /**
     * Factory for the edit-mode variant.
     *
     * @param fromLiveStorage whether the editor was opened from a live storage
     *        menu; outside the rift, closing then sends /storage to return to it.
     */
    public static StorageOverlay forEditMode(boolean rift, boolean fromLiveStorage) {
        // Only a non-rift editor opened from a live storage menu gets a return command; any other
        // editor just closes.
        String returnCommand = fromLiveStorage && !rift ? "storage" : null;
        return new StorageOverlay(StorageOverlayLayout.forEditMode(rift), true, returnCommand);
    }

    /** Editor that opens the paste dialog once init has seeded history. */
    public static StorageOverlay forImport(boolean rift) {
        StorageOverlay overlay = forEditMode(rift, false);
        // Only sets a flag; the dialog opens from init, because history does not exist until init
        // runs.
        overlay.importOnOpen = true;
        return overlay;
    }

    /** Undo shortcut: Ctrl with key 29, without Shift or Alt. */
    private static boolean isUndo(KeyEvent event) {
        return event.key() == 29 && event.hasControlDownWithQuirk()
                && !event.hasShiftDown() && !event.hasAltDown();
    }

    /** Redo shortcut: Ctrl with key 28, or Ctrl+Shift with key 29; never with Alt. */
    private static boolean isRedo(KeyEvent event) {
        // Alt rules out both undo and redo. Undo needs Shift up and redo with key 29 needs Shift
        // down, so no key event counts as both; keyPressed depends on that to pick the direction.
        if (!event.hasControlDownWithQuirk() || event.hasAltDown()) {
            return false;
        }
        return event.key() == 28
                ? !event.hasShiftDown()
                : event.key() == 29 && event.hasShiftDown();
    }

    /** True when a click on this cell should open the rename edit: the page title row, the section name. */
    private static boolean isOverRenameTarget(GridCellComponent cell, double x, double y) {
        return switch (cell) {
            case PageCardComponent card -> card.isOverTitleRow(x, y);
            case SectionHeaderComponent header -> header.isOverName(x, y);
            default -> false;
        };
    }

    @Override
    protected void init() {
        Minecraft minecraft = Minecraft.getInstance();
        // OverlayScale may change the GUI scale; restored again in removed().
        if (OverlayScale.sync(minecraft)) {
            // The scaled size is reread after a scale change, because the layout below is built
            // from width and height.
            this.width = minecraft.getWindow().getGuiScaledWidth();
            this.height = minecraft.getWindow().getGuiScaledHeight();
        }
        // A rebuild re-runs init, and the old cells, edit boxes and popups are discarded with it.
        // Any press, drag, rename or popup that referenced them is cleared here so later input
        // cannot reach a stale widget.
        pressedCard = null;
        drag.reset();
        renameBox = null;
        renameCommit = null;
        popup = null;
        popupPressed = null;
        String notice = history != null ? history.notice() : null;
        // The banner appears only while the history has a notice; the detail text comes from the
        // last named step.
        layout.setEditNotice(notice != null ? new StorageOverlayLayout.EditNotice(notice, noticeDetail) : null);
        layout.build(this, font, width, height, state, null, 0, actions);
        if (editMode) {
            // One label reused for every section slot; paintSectionSlot positions it.
            sectionLabel = new TextComponent(0, 0, Component.literal(ADD_SECTION_TEXT), OverlayStyle.accentColor());
            sectionLabel.setDrawShadow(true);
            sectionLabel.updateParentPosition(0, 0, width, height);
            PaintLayerComponent dragLayer = new PaintLayerComponent(width, height, this::paintEditLayer);
            dragLayer.updateParentPosition(0, 0, width, height);
            addComponent(dragLayer);
            // First init of this editor instance: seed the history at 'editor opened'.
            // A rebuild re-runs init, but the history survives.
            if (history == null) {
                history = new EditHistory(layout.snapshot());
                historyProfile = ProfileSession.getInstance().current();
            }
            // Runs after the history is seeded. An import then lands as its own undoable step on
            // top of the "editor opened" state. The flag is cleared first so a later rebuild never
            // reopens the paste dialog.
            if (importOnOpen) {
                importOnOpen = false;
                pasteLayout();
            }
        }
        state.onStorageScreenOpened();
    }

    @Override
    public void tick() {
        super.tick();
        layout.tick();
        if (editMode) {
            observeHistory();
        }
    }

    /**
     * Records layout changes into the history every tick. A profile switch starts
     * a fresh history; recording defers while a drag, popup press, rename or card
     * press is pending.
     */
    private void observeHistory() {
        if (history == null) {
            return;
        }
        Optional<String> profile = ProfileSession.getInstance().current();
        // A different profile, or a change between no profile and some profile, throws the old
        // history away. Undo can then never apply another profile's layout.
        if (!profile.equals(historyProfile)) {
            history = new EditHistory(layout.snapshot());
            historyProfile = profile;
            return;
        }
        // Records nothing while an edit is half done. This keeps a drag, popup press, open rename
        // or pending card press from landing in history as a partial step. The change is picked up
        // on the first tick after it settles.
        if (drag.isActive() || popupPressed != null || renameBox != null || pressedCard != null) {
            return;
        }
        String notice = history.notice();
        history.observe(layout.snapshot());
        // An edit cleared a pending notice: rebuild so the banner disappears live.
        if (notice != null && history.notice() == null) {
            rebuildWidgets();
        }
    }

    /**
     * Steps back (or forward, for redo) through the edit history and applies the
     * target snapshot.
     */
    private void undo(boolean redo) {
        if (history == null) {
            return;
        }
        LayoutSnapshot now = layout.snapshot();
        LayoutSnapshot target = redo ? history.redo(now) : history.undo(now);
        if (target == null) {
            return;
        }
        // Section collapse is display chrome; a step never overwrites it.
        List<LayoutEntry> entries = LayoutSnapshot.keepCollapse(target.entries(), now.entries());
        // Applies arrangement, widths and names alike, so one undo or redo restores all three.
        layout.applySnapshot(new LayoutSnapshot(entries, target.widths(), target.names()), true, true, true);
        ProfileSession.getInstance().saveAll();
        rebuildWidgets();
    }

    /**
     * Runs a change as its own history step, shown under the given notice label
     * and detail.
     */
    private void applyAsNamedStep(String label, String detail, Runnable change) {
        if (history != null) {
            // Record pending changes first so they don't merge into this step.
            history.observe(layout.snapshot());
        }
        change.run();
        ProfileSession.getInstance().saveAll();
        if (history != null) {
            // Records the result as a step carrying the label, which becomes the notice shown
            // after the rebuild.
            history.observe(layout.snapshot(), label);
        }
        // Kept across rebuilds; init pairs it with the history's notice text.
        this.noticeDetail = detail;
        rebuildWidgets();
    }

    private void dismissNotice() {
        if (history != null) {
            history.dismissNotice();
        }
        rebuildWidgets();
    }

    /** Page-card routing: jump the shared selection straight to that page. */
    private void onPageCardClicked(StorageKey key) {
        // Clicking the page that is already open does nothing; Objects.equals also handles a null
        // open key.
        if (Objects.equals(key, state.getOpenKey())) {
            return; // Already on this page.
        }
        EnhancedStorage.LOGGER.debug("Storage page card clicked: {} (type={}, cached={})",
                key.displayName(), key.type(), PageCache.getInstance().get(key).isPresent());
        state.setOpenKey(key);
    }

    /** Leaves edit mode, or opens the editor from view mode. */
    private void toggleEditMode() {
        if (editMode) {
            onClose();
        } else {
            // The editor opened here is always the non-rift variant and has no return command.
            Minecraft.getInstance().gui.setScreen(forEditMode(false, false));
        }
    }

    @Override
    public void onClose() {
        // The first close sends the return command; a later one really closes.
        if (returnCommand != null && !returnRequested) {
            returnRequested = true;
            OverlayActions.sendCommand(state, returnCommand);
        } else {
            super.onClose();
        }
    }

    public boolean isInGameUi() {
        return true;
    }

    @Override
    public void removed() {
        super.removed();
        state.onStorageScreenClosed();
        // Pairs with the OverlayScale.sync call in init, restoring the game's own GUI scale.
        OverlayScale.restoreGameScale(Minecraft.getInstance());
    }

    @Override
    public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
        // An open popup is modal: its options get the click, anything outside closes it.
        if (popup != null) {
            for (IWidget widget : popup.getWidgets()) {
                if (widget.mouseClicked(event, doubleClick)) {
                    // The widget may have closed the popup itself; only a widget
                    // still in the popup receives the release too.
                    if (popup != null && popup.getWidgets().contains(widget)) {
                        popupPressed = widget;
                    }
                    return true;
                }
            }
            // A click inside the panel that no widget took is swallowed and leaves the popup open.
            if (!popup.isOverPanel(event.x(), event.y())) {
                popup = null; // click outside dismisses, and is consumed
            }
            return true;
        }
        // A click outside the page search unfocuses it.
        EditBoxWidget search = layout.getSearchBox();
        // Unfocusing does not consume the click; it still falls through to the handlers below.
        if (search != null && (search.isFocused() || getFocused() == search)
                && !search.isMouseOver(event.x(), event.y())) {
            search.setFocused(false);
            setFocused(null);
        }
        boolean endedRename = false;
        if (renameBox != null) {
            if (renameBox.isMouseOver(event.x(), event.y())) {
                // Don't let super.mouseClicked clear focus off an already-focused
                // rename box and leave it visually active-but-unfocused.
                renameBox.mouseClicked(event, doubleClick);
                // Marks the screen as dragging so a text selection inside the box can follow the
                // mouse.
                setDragging(true);
                return true;
            }
            // A click anywhere outside the rename box commits the edit, while Esc in keyPressed
            // discards it. The click then carries on being handled.
            endRename(true);
            endedRename = true;
        }
        // The notice's undo steps back one edit.
        if (editMode && event.button() == 1 && layout.isOverNoticeUndo(event.x(), event.y())) {
            undo(false);
            return true;
        }
        // The notice's dismiss button hides the notice and keeps every change.
        if (editMode && event.button() == 1 && layout.isOverNoticeDismiss(event.x(), event.y())) {
            dismissNotice();
            return true;
        }
        // The reset button opens the reset dialog.
        if (editMode && event.button() == 1 && layout.isOverResetButton(event.x(), event.y())) {
            openResetDialog(EnumSet.noneOf(StorageOverlayLayout.ResetPart.class));
            return true;
        }
        // The Share button opens the copy/paste popup.
        if (editMode && event.button() == 1 && layout.isOverShareButton(event.x(), event.y())) {
            openShareMenu((int) event.x(), (int) event.y());
            return true;
        }
        // Header and card buttons.
        if (layout.handleButtonClick(event)) {
            return true;
        }
        // Opens the spacer and width menu for whatever is under the cursor.
        if (editMode && event.button() == 3 && openSpacerMenu(event.x(), event.y())) {
            return true;
        }
        // A click on a section slot inserts a new section there. Skipped on the
        // click that just ended a rename.
        if (editMode && event.button() == 1) {
            StorageOverlayLayout.SectionSlot slot = endedRename ? null : layout.sectionSlotAt(event.x(), event.y());
            if (slot != null) {
                insertSection(slot.index());
                return true;
            }
            // A press on a card is remembered: the release may rename it,
            // movement may drag it.
            GridCellComponent cell = cellAt(event.x(), event.y());
            if (cell != null) {
                pressedCard = cell;
                pressedOnTitle = isOverRenameTarget(cell, event.x(), event.y());
                pressedOnGrip = cell instanceof SectionHeaderComponent header && header.isOverGrip(event.x(), event.y());
                pressX = event.x();
                pressY = event.y();
                return true;
            }
        }
        // Scrollable panels need the raw click; the base class only forwards to widgets.
        ScrollContainerWidget navigation = layout.getNavigationList();
        // The navigation list is tried before the page overview; the first that accepts the click
        // takes focus.
        if (navigation != null && navigation.mouseClicked(event, doubleClick)) {
            setFocused(navigation);
            if (event.button() == 1) {
                setDragging(true);
            }
            return true;
        }
        ScrollContainerWidget overview = layout.getPageOverview();
        if (overview != null && overview.mouseClicked(event, doubleClick)) {
            setFocused(overview);
            if (event.button() == 1) {
                setDragging(true);
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        realMouseX = mouseX;
        realMouseY = mouseY;
        // An open popup or a live drag owns the screen: the rows beneath must
        // neither glow nor fly a tooltip.
        boolean blocked = popup != null || drag.isActive();
        // Behind a popup or drag nothing counts as hovered.
        CopyHighlight.setTarget(blocked ? ItemStack.EMPTY : layout.hoveredCachedStack(mouseX, mouseY));
        LocalPlayer player = Minecraft.getInstance().player;
        if (!editMode && !blocked && player != null) {
            // Inventory totals are shown only in view mode, with no popup or drag and a player
            // present. Otherwise they are cleared so no stale box remains.
            ItemTotals.update(layout.isRiftContext(), null, player.getInventory().getNonEquipmentItems());
        } else {
            ItemTotals.clear();
        }
        layout.updateCopyFilter();
        // While a popup is open the widgets render with the mouse far off-screen,
        // so nothing beneath it reacts to hover.
        if (popup != null) {
            // Off-screen coordinates keep every widget under the popup out of hover. The popup
            // itself is painted later in the edit layer with the real mouse position.
            super.extractRenderState(graphics, PageLayerCache.OFFSCREEN_MOUSE, PageLayerCache.OFFSCREEN_MOUSE, partialTick);
        } else {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            // Skipped while dragging or renaming.
            if (!drag.isActive() && renameBox == null) {
                layout.extractOverlayTooltip(graphics, mouseX, mouseY);
            }
            // Drawn last so it sits above everything else.
            ItemTotals.extractBox(graphics, font, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseReleased(@NonNull MouseButtonEvent event) {
        // The pressed popup widget is the only one that hears the release.
        if (popupPressed != null) {
            // The field is cleared before forwarding. A release that opens or closes a popup then
            // cannot leave a stale pressed widget behind.
            IWidget pressed = popupPressed;
            popupPressed = null;
            pressed.mouseReleased(event);
            return true;
        }
        if (event.button() == 1 && drag.isActive()) {
            drag.drop();
            return true;
        }
        if (event.button() == 1 && pressedCard != null) {
            // Any release of button 1 ends the pending press. A rename opens only when the press
            // began on a rename target, the mouse stayed within the drag threshold, and the
            // release lands on the same cell and still on its rename target.
            GridCellComponent cell = pressedCard;
            pressedCard = null;
            if (pressedOnTitle && !movedPastThreshold(event.x(), event.y()) && cellAt(event.x(), event.y()) == cell
                    && isOverRenameTarget(cell, event.x(), event.y())) {
                if (cell instanceof PageCardComponent card) {
                    beginRename(card);
                } else if (cell instanceof SectionHeaderComponent header) {
                    beginSectionRename(header);
                }
            }
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(@NonNull MouseButtonEvent event, double dragX, double dragY) {
        if (popup != null) {
            if (popupPressed != null) {
                // While a popup is open, drags reach only the widget that was pressed and nothing
                // beneath the popup.
                popupPressed.mouseDragged(event, dragX, dragY);
            }
            return true;
        }
        // Start a drag only on real movement: a section header moves only by
        // its grip, every other cell from anywhere.
        if (event.button() == 1 && pressedCard != null && !drag.isActive()
                && (pressedOnGrip || !(pressedCard instanceof SectionHeaderComponent))
                && movedPastThreshold(event.x(), event.y())) {
            // The drag starts from the original press point, not the current mouse position, so
            // the card follows the pointer without a jump.
            drag.start(pressedCard, pressX, pressY, width, height);
            pressedCard = null;
        }
        if (drag.isActive()) {
            drag.update(event.x(), event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    private boolean movedPastThreshold(double x, double y) {
        double dx = x - pressX;
        double dy = y - pressY;
        // Compares squared distances, so no square root is needed. The test is strict: a move of
        // (0, 4) gives 16, which is not more than 16, so it stays a click. A move of (3, 3) gives
        // 18 and starts a drag.
        return dx * dx + dy * dy > DRAG_THRESHOLD * DRAG_THRESHOLD;
    }

    private void applyOrder(List<LayoutEntry> order) {
        layout.saveOrder(order);
        rebuildWidgets();
    }

    // ------------------------------------------------------------------
    // Popups
    // ------------------------------------------------------------------

    /**
     * Opens a menu tailored to what is under the cursor: a spacer, a page card,
     * or a free spacer slot. Returns false when there is nothing to offer.
     */
    private boolean openSpacerMenu(double x, double y) {
        List<GridCellComponent> cells = layout.getCells();
        GridCellComponent cell = cellAt(x, y);
        List<PopupComponent.Option> options;
        if (cell instanceof SpacerCardComponent spacer) {
            // A spacer card always holds a Spacer entry here; the cast relies on that.
            LayoutEntry.Spacer entry = (LayoutEntry.Spacer) spacer.entry();
            options = List.of(
                    option("Space Width...", () -> openSpacerWidthMenu(entry, (int) x, (int) y)),
                    entry.fill()
                            ? option("Fixed Width", () -> replaceSpacer(entry, entry.withSlots(StorageOverlayLayout.pageWidth())))
                            : option("Fill Row", () -> replaceSpacer(entry, entry.withSlots(LayoutEntry.Spacer.FILL))),
                    option("Remove Space", () -> removeSpacer(cell)));
        } else if (cell instanceof PageCardComponent card) {
            // The spacer options go outside the whole stack that holds this card, never between
            // stack mates. next is the cell right after the stack, or null at the end of the grid.
            int slot = cells.indexOf(cell);
            int before = StorageOverlayLayout.stackStart(cells, slot);
            int after = StorageOverlayLayout.stackEnd(cells, slot);
            GridCellComponent next = after < cells.size() ? cells.get(after) : null;
            options = new ArrayList<>();
            options.add(option("Add Space Before", () -> insertSpacer(before)));
            options.add(option("Add Space After", () -> insertSpacer(after)));
            if (next instanceof SpacerCardComponent) {
                options.add(option("Remove Space After", () -> removeSpacer(next)));
            }
            // A stack tag of -1 means the card is not stacked, so the unstack option is left out.
            if (cell.stackTag() != GridCellComponent.NO_STACK) {
                options.add(option("Remove from Stack", () -> unstack(card.getKey())));
            }
            options.add(option("Page Width...", () -> openWidthMenu(card.getKey(), (int) x, (int) y)));
        } else {
            int slot = layout.spacerSlotAt(x, y);
            if (slot < 0) {
                return false; // nothing to offer here
            }
            options = List.of(option("Add Space", () -> insertSpacer(slot)));
        }
        popup = PopupComponent.menu(width, height, font, (int) x, (int) y, options);
        return true;
    }

    /** Width slider for one page, plus a reset while it has a custom width. */
    private void openWidthMenu(StorageKey key, int x, int y) {
        // No stored width means the page follows the default. The reset option is offered only
        // when a custom width exists.
        boolean usingDefault = PageWidths.getInstance().get(key).isEmpty();
        int current = StorageOverlayLayout.pageWidth(key);
        PopupComponent.WidgetFactory slider = (sx, sy, sw, sh) -> new PageWidthSlider(
                sx, sy, sw, sh, current, usingDefault, slots -> setPageWidth(key, slots, x, y));
        List<PopupComponent.Option> options = usingDefault
                ? List.of()
                : List.of(option("Reset to Default", () -> setPageWidth(key, null, x, y)));
        popup = PopupComponent.menu(width, height, font, x, y, slider, PageWidthSlider.preferredWidth(font), options);
    }

    private void setPageWidth(StorageKey key, @Nullable Integer slots, int menuX, int menuY) {
        // A stack is one card: its pages always render at one width.
        for (StorageKey mate : layout.stackMates(key)) {
            if (slots == null) {
                PageWidths.getInstance().clear(mate);
            } else {
                PageWidths.getInstance().set(mate, slots);
            }
        }
        ProfileSession.getInstance().saveAll();
        rebuildWidgets();
        // rebuildWidgets re-runs init, which drops any open popup. Reopening the menu here keeps
        // the slider on screen while the width is changed live.
        openWidthMenu(key, menuX, menuY);
    }

    /** Width slider for a spacer, applied live through applyOrder; a fill spacer starts at the page width. */
    private void openSpacerWidthMenu(LayoutEntry.Spacer spacer, int x, int y) {
        // A fill spacer has zero slots, so its slider starts at the default page width instead of
        // at zero.
        int current = spacer.fill() ? StorageOverlayLayout.pageWidth() : spacer.slots();
        PopupComponent.WidgetFactory slider = (sx, sy, sw, sh) -> new PageWidthSlider(
                sx, sy, sw, sh, current, false, slots -> {
                    replaceSpacer(spacer, spacer.withSlots(slots));
                    // replaceSpacer finds a spacer by equality, and the old record is gone from
                    // the list after a change. The reopened menu therefore has to hold the updated
                    // spacer, or the next slider move would find nothing and do nothing.
                    openSpacerWidthMenu(spacer.withSlots(slots), x, y);
                });
        popup = PopupComponent.menu(width, height, font, x, y, slider, PageWidthSlider.preferredWidth(font), List.of());
    }

    private void replaceSpacer(LayoutEntry.Spacer from, LayoutEntry.Spacer to) {
        List<LayoutEntry> entries = layout.currentEntries();
        // The spacer is matched by equality. If it is no longer in the list, nothing changes.
        int index = entries.indexOf(from);
        if (index < 0) {
            return;
        }
        entries.set(index, to);
        applyOrder(entries);
    }

    private void unstack(StorageKey key) {
        applyOrder(LayoutOps.unstack(layout.currentEntries(), key));
    }

    private void insertSpacer(int cellIndex) {
        List<LayoutEntry> entries = layout.currentEntries();
        // Cells and entries do not line up one to one, so the cell index is mapped to an entry
        // index before inserting.
        entries.add(layout.entryIndexOfCell(cellIndex),
                new LayoutEntry.Spacer(layout.nextSpacerId(), StorageOverlayLayout.pageWidth()));
        applyOrder(entries);
    }

    private void removeSpacer(GridCellComponent spacer) {
        List<LayoutEntry> entries = layout.currentEntries();
        entries.remove(spacer.entry());
        applyOrder(entries);
    }

    // ------------------------------------------------------------------
    // Sections
    // ------------------------------------------------------------------

    /** Inserts a new section at the slot and opens its name for editing straight away. */
    private void insertSection(int index) {
        // Every new section starts expanded. Its SectionEnd goes directly after it, so the section
        // starts empty.
        LayoutEntry.Section section = new LayoutEntry.Section(layout.nextSectionId(), LayoutEntry.Section.DEFAULT_NAME, false);
        List<LayoutEntry> entries = layout.currentEntries();
        int at = layout.entryIndexOfCell(index);
        entries.add(at, section);
        entries.add(at + 1, new LayoutEntry.SectionEnd());
        applyOrder(entries);
        // The rebuild in applyOrder replaced every cell, so the new header is found again by its
        // entry. If it is not among the visible cells, no rename opens.
        for (GridCellComponent cell : layout.getVisibleCells()) {
            if (cell instanceof SectionHeaderComponent header && header.entry().equals(section)) {
                beginSectionRename(header);
                return;
            }
        }
    }

    private void renameSection(SectionHeaderComponent header, String name) {
        List<LayoutEntry> entries = layout.currentEntries();
        int index = entries.indexOf(header.entry());
        if (index < 0) {
            return;
        }
        // A name that is blank after trimming falls back to the default section name.
        String trimmed = name.trim();
        entries.set(index, header.entry().withName(trimmed.isEmpty() ? LayoutEntry.Section.DEFAULT_NAME : trimmed));
        // Saved without a rebuild; endRename saves the profile and rebuilds once the edit closes.
        layout.saveOrder(entries);
    }

    private void paintSectionSlot(GuiGraphicsExtractor graphics, StorageOverlayLayout.SectionSlot slot) {
        Rect area = layout.boundaryArea();
        graphics.enableScissor(area.x(), area.y(), area.right(), area.bottom());
        graphics.fill(slot.x(), slot.lineY(), slot.x() + slot.width(), slot.lineY() + 1, OverlayStyle.accentColor());
        TextComponent label = sectionLabel;
        if (label != null) {
            int labelWidth = font.width(ADD_SECTION_TEXT);
            // Centred on the slot: a slot 100 wide with a label 80 wide puts the label 10 pixels
            // in.
            int labelX = slot.x() + (slot.width() - labelWidth) / 2;
            // Clamped to the visible box: at a box edge the centred text must not fall outside it.
            int labelY = Math.clamp(slot.lineY() - font.lineHeight / 2, area.y() + 1, area.bottom() - font.lineHeight);
            // The background reaches 3 pixels past the text on each side and 1 pixel above it.
            graphics.fill(labelX - 3, labelY - 1, labelX + labelWidth + 3, labelY + font.lineHeight,
                    SECTION_LABEL_BACKGROUND);
            label.setX(labelX);
            label.setY(labelY);
            label.extractRenderStateBase(graphics, realMouseX, realMouseY, 0.0F, width, height);
        }
        graphics.disableScissor();
    }

    /** Hover feedback for a section header: a cursor per part, and a highlight on the name. */
    private void paintHeaderHover(GuiGraphicsExtractor graphics, SectionHeaderComponent header, Rect viewport, int mouseX, int mouseY) {
        if (header.isOverGrip(mouseX, mouseY)) {
            graphics.requestCursor(CursorTypes.RESIZE_ALL);
        } else if (header.isOverArrow(mouseX, mouseY) || header.isOverTrash(mouseX, mouseY)) {
            graphics.requestCursor(CursorTypes.POINTING_HAND);
        } else if (header.isOverName(mouseX, mouseY)) {
            Rect name = header.nameBounds();
            graphics.enableScissor(viewport.x(), viewport.y(), viewport.right(), viewport.bottom());
            graphics.fill(name.x(), name.y(), name.right(), name.bottom(), OverlayStyle.titleHoverFill());
            graphics.disableScissor();
            graphics.requestCursor(CursorTypes.IBEAM);
        }
    }

    private void paintSpacers(GuiGraphicsExtractor graphics, Rect viewport) {
        graphics.enableScissor(viewport.x(), viewport.y(), viewport.right(), viewport.bottom());
        for (GridCellComponent cell : layout.getCells()) {
            // Spacers with no width are skipped.
            if (cell instanceof SpacerCardComponent spacer && cell.getWidth() > 0) {
                Rect r = cell.bounds();
                // A fill spacer uses the same sprite with a lighter tint and a label.
                boolean fill = spacer.isFill();
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.PAGE_SPACER.id(),
                        r.x(), r.y(), r.width(), r.height(), fill ? ARGB.white(FILL_SPACER_ALPHA) : 0xFFFFFFFF);
                int textWidth = font.width(FILL_SPACER_TEXT);
                // The label is drawn only on a fill spacer wide enough for the text plus 4 pixels
                // on each side: text 60 wide needs a cell at least 68 wide.
                if (fill && textWidth + 8 <= r.width()) {
                    graphics.text(font, Component.literal(FILL_SPACER_TEXT),
                            r.x() + (r.width() - textWidth) / 2, r.y() + (r.height() - font.lineHeight) / 2 + 1,
                            OverlayStyle.secondaryTextColor(), OverlayStyle.titleShadow());
                }
            }
        }
        graphics.disableScissor();
    }

    private void paintEditLayer(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Rect viewport = layout.getPageOverviewBounds();
        if (viewport != null) {
            paintSpacers(graphics, viewport);
        }
        // Every popup is opened from an edit-mode path, and this layer exists only in edit mode,
        // so painting popups here covers them all.
        if (popup != null) {
            // Pin the arrow cursor so nothing under the popup claims the pointer.
            graphics.requestCursor(CursorTypes.ARROW);
            // Uses the real mouse position; the widgets beneath were rendered with the mouse moved
            // away.
            popup.extractRenderStateBase(graphics, realMouseX, realMouseY, 0.0F, width, height);
            return;
        }
        if (drag.isActive()) {
            drag.paint(graphics, mouseX, mouseY);
            graphics.requestCursor(CursorTypes.RESIZE_ALL);
            return;
        }
        if (renameBox != null || viewport == null) {
            return;
        }
        StorageOverlayLayout.SectionSlot slot = layout.sectionSlotAt(mouseX, mouseY);
        if (slot != null) {
            paintSectionSlot(graphics, slot);
            graphics.requestCursor(CursorTypes.POINTING_HAND);
            return;
        }
        GridCellComponent hovered = cellAt(mouseX, mouseY);
        if (hovered == null) {
            return;
        }
        if (hovered instanceof SectionHeaderComponent header) {
            paintHeaderHover(graphics, header, viewport, mouseX, mouseY);
            return;
        }
        Rect title = hovered instanceof PageCardComponent card && card.isOverTitleRow(mouseX, mouseY)
                ? card.titleRowBounds() : null;
        Rect bounds = hovered.bounds();
        // Page cards and spacers get a whole-cell hover sprite; a hovered title
        // row is also highlighted as the rename target.
        graphics.enableScissor(viewport.x(), viewport.y(), viewport.right(), viewport.bottom());
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.PAGE_CARD_HOVER.id(),
                bounds.x(), bounds.y(), bounds.width(), bounds.height());
        if (title != null) {
            graphics.fill(title.x() + 2, title.y(), title.right() - 2, title.bottom(),
                    OverlayStyle.titleHoverFill());
        }
        graphics.disableScissor();
        graphics.requestCursor(title != null ? CursorTypes.IBEAM : CursorTypes.RESIZE_ALL);
    }

    @Override
    public boolean keyPressed(@NonNull KeyEvent event) {
        // An open popup or a live drag takes every key; Esc closes or cancels it.
        if (popup != null) {
            if (event.isEscape()) {
                popup = null;
            }
            return true; // a popup is modal: swallow the key
        }
        if (drag.isActive()) {
            if (event.isEscape()) {
                drag.cancel();
            }
            return true; // a drag is modal: swallow the key
        }
        if (renameBox != null) {
            // Esc cancels the edit; only Enter keeps it.
            if (event.isEscape()) {
                endRename(false);
            } else if (event.isConfirmation()) {
                endRename(true);
            } else {
                // Every other key goes to the edit box; the rename holds all keyboard input until
                // it ends.
                renameBox.keyPressed(event);
            }
            return true;
        }
        // Reached only with no popup, drag or rename open, because those return earlier. Undo
        // therefore never fires mid-edit.
        if (editMode && (isUndo(event) || isRedo(event))) {
            undo(isRedo(event));
            return true;
        }
        // While typing in the page search, Esc or Enter only lets go of the search.
        EditBoxWidget search = layout.getSearchBox();
        boolean typing = search != null && (search.isFocused() || getFocused() == search);
        if (typing && (event.isEscape() || event.isConfirmation())) {
            search.setFocused(false);
            setFocused(null);
            // The key is consumed, so Esc here leaves the search without closing the screen.
            return true;
        }
        // Only when no search is being typed, so the search key can still be typed as text.
        if (!typing && CopyHighlight.isSearchKey(event)) {
            // Searches for the hovered item.
            layout.searchFor(CopyHighlight.hovered());
            return true;
        }
        if (!typing && layout.handleNavigationKey(event)) {
            return true;
        }
        // Typing may start a search when SearchAutofocus allows it.
        if (!typing && search != null && SearchAutofocus.shouldFocus(event, !CopyHighlight.hovered().isEmpty())) {
            // A key press does not focus the search on its own, so screen focus and the box's own
            // flag are both set before the key is forwarded.
            setFocused(search);  // the base click handler focuses by clicking; keys need it by hand
            search.setFocused(true);
            search.keyPressed(event);
            return true;
        }
        boolean handled = super.keyPressed(event);
        // Checked after the base class has handled the key, so the key that triggers the release
        // is still typed into the search.
        if (typing && SearchAutofocus.shouldRelease(event, search)) {
            search.setFocused(false);  // stop capturing keys
            setFocused(null);
        }
        return handled;
    }

    // ------------------------------------------------------------------
    // Rename
    // ------------------------------------------------------------------

    /** The cell under the point inside the page overview, ignoring section ends. */
    private @Nullable GridCellComponent cellAt(double x, double y) {
        if (!Rect.contains(layout.getPageOverviewBounds(), x, y)) {
            return null;
        }
        for (GridCellComponent cell : layout.getCells()) {
            // Section ends are never a target. The first cell in list order whose bounds contain
            // the point wins.
            if (!(cell instanceof SectionEndComponent) && cell.bounds().contains(x, y)) {
                return cell;
            }
        }
        return null;
    }

    private void beginRename(PageCardComponent card) {
        startRename(card.beginTitleEdit(font), name -> PageNames.getInstance().set(card.getKey(), name));
    }

    private void beginSectionRename(SectionHeaderComponent header) {
        startRename(header.beginNameEdit(font), name -> renameSection(header, name));
    }

    /** Shared rename-edit lifecycle: focus the edit box and remember how to commit it. */
    private void startRename(EditBoxWidget box, Consumer<String> commit) {
        renameBox = box;
        renameCommit = commit;
        setFocused(box);
        box.setFocused(true);
    }

    private void endRename(boolean commit) {
        if (renameBox == null || renameCommit == null) {
            return;
        }
        if (commit) {
            // The value is committed and saved before the box is cleared. The rebuild comes after
            // renameBox is null, so history recording resumes on the next tick.
            renameCommit.accept(renameBox.getValue());
            ProfileSession.getInstance().saveAll();
        }
        renameBox = null;
        renameCommit = null;
        setFocused(null);
        rebuildWidgets();
    }

    // ------------------------------------------------------------------
    // Share: copy and paste the layout of one context
    // ------------------------------------------------------------------

    /** What to take from a shared layout when importing. */
    private enum ImportPart {
        ARRANGEMENT("Arrangement"),
        WIDTHS("Page widths"),
        NAMES("Page names");

        private final String label;

        ImportPart(String label) {
            this.label = label;
        }

        String label() {
            return label;
        }

        int count(LayoutSnapshot layout) {
            return switch (this) {
                case ARRANGEMENT -> layout.pageCount();
                case WIDTHS -> layout.widths().size();
                case NAMES -> layout.names().size();
            };
        }
    }

    // ------------------------------------------------------------------
    // Reset
    // ------------------------------------------------------------------

    /** Checklist of what to reset in the context being edited. */
    private void openResetDialog(Set<StorageOverlayLayout.ResetPart> selected) {
        String context = layout.isRiftContext() ? "Rift Storage" : "Storage";
        // Every part is listed; parts without custom values are disabled, and so
        // is Reset Everything when nothing is custom.
        List<PopupComponent.Toggle> toggles = new ArrayList<>();
        boolean anyCustom = false;
        for (StorageOverlayLayout.ResetPart part : StorageOverlayLayout.ResetPart.values()) {
            int count = layout.customCount(part);
            // Reset Everything is enabled only when at least one part has a custom value.
            anyCustom |= count > 0;
            toggles.add(new PopupComponent.Toggle(part.label(), String.valueOf(count), selected.contains(part), count > 0,
                    () -> {
                        // Each toggle builds a fresh set and reopens the dialog with it; the set
                        // the dialog was opened with is never changed.
                        Set<StorageOverlayLayout.ResetPart> next = EnumSet
                                .noneOf(StorageOverlayLayout.ResetPart.class);
                        next.addAll(selected);
                        if (!next.remove(part)) {
                            next.add(part);
                        }
                        openResetDialog(next);
                    }));
        }
        List<PopupComponent.Option> actions = List.of(
                option("Cancel", () -> {}),
                option("Reset Everything", anyCustom,
                        () -> resetLayout(EnumSet.allOf(StorageOverlayLayout.ResetPart.class))),
                option("Reset Selected", !selected.isEmpty(), () -> resetLayout(selected)));
        popup = PopupComponent.checklist(width, height, font,
                List.of(Component.literal("Reset " + context + " layout?"),
                        Component.literal("Select what to restore.")),
                toggles, actions);
    }

    private void resetLayout(Set<StorageOverlayLayout.ResetPart> parts) {
        applyAsNamedStep("Layout reset.", "The parts you picked went back to default.", () -> layout.resetLayout(parts));
    }

    /** The Share button opens a small copy/paste menu. */
    private void openShareMenu(int x, int y) {
        popup = PopupComponent.menu(width, height, font, x, y, List.of(
                option("Copy Layout", this::copyLayout),
                option("Paste Layout", this::pasteLayout)));
    }

    private void copyLayout() {
        boolean rift = layout.isRiftContext();
        Minecraft.getInstance().keyboardHandler.setClipboard(
                LayoutTransfer.encode(PageLayout.Context.of(rift), layout.snapshot()));
        showMessage(List.of(
                Component.literal("Your layout is now in your clipboard."),
                Component.literal("Paste it into a chat, a message or a text file").withStyle(ChatFormatting.GRAY),
                Component.literal("to keep it or send it to a friend.").withStyle(ChatFormatting.GRAY),
                Component.literal(""),
                Component.literal("To use it, copy the whole text again, then:"),
                Component.literal("Edit Layout > Share > Paste Layout").withStyle(ChatFormatting.GRAY),
                Component.literal("or type /es layout import" + (rift ? " rift" : ""))
                        .withStyle(ChatFormatting.GRAY)));
    }

    /** Reads the clipboard: on success opens the import dialog, on failure explains why nothing happened. */
    private void pasteLayout() {
        LayoutTransfer.Shared shared;
        try {
            shared = LayoutTransfer.decode(Minecraft.getInstance().keyboardHandler.getClipboard());
        } catch (LayoutTransfer.InvalidCodeException e) {
            showMessage(List.of(
                    Component.literal("Couldn't paste a layout"),
                    Component.literal(e.getMessage()).withStyle(ChatFormatting.RED),
                    Component.literal("Copy the whole layout text first, then try again.")
                            .withStyle(ChatFormatting.GRAY)));
            return;
        }
        // A layout copied from the other context is refused before any dialog opens.
        if (shared.context() != PageLayout.Context.of(layout.isRiftContext())) {
            boolean rift = shared.context() == PageLayout.Context.RIFT;
            showMessage(List.of(
                    Component.literal("Couldn't paste a layout"),
                    Component.literal("This layout is for " + (rift ? "Rift Storage" : "Storage") + ".")
                            .withStyle(ChatFormatting.RED),
                    Component.literal("Paste it in " + (rift ? "Rift edit mode (/es edit rift)."
                            : "Storage edit mode (/es edit).")).withStyle(ChatFormatting.GRAY)));
            return;
        }
        // Preselects every part the pasted layout actually has; empty parts start unticked and
        // disabled.
        Set<ImportPart> parts = EnumSet.noneOf(ImportPart.class);
        for (ImportPart part : ImportPart.values()) {
            if (part.count(shared.layout()) > 0) {
                parts.add(part);
            }
        }
        openImportDialog(shared.layout(), parts);
    }

    /** Checklist of what to take from the pasted layout. */
    private void openImportDialog(LayoutSnapshot imported, Set<ImportPart> selected) {
        String context = layout.isRiftContext() ? "Rift Storage" : "Storage";
        List<PopupComponent.Toggle> toggles = new ArrayList<>();
        for (ImportPart part : ImportPart.values()) {
            int count = part.count(imported);
            toggles.add(new PopupComponent.Toggle(part.label(), String.valueOf(count),
                    selected.contains(part), count > 0, () -> {
                        Set<ImportPart> next = EnumSet.noneOf(ImportPart.class);
                        next.addAll(selected);
                        if (!next.remove(part)) {
                            next.add(part);
                        }
                        openImportDialog(imported, next);
                    }));
        }
        List<PopupComponent.Option> actions = List.of(
                option("Cancel", () -> {}),
                option("Import Selected", !selected.isEmpty(), () -> applyAsNamedStep(
                        "Layout imported.", "The parts you picked replaced yours.", () -> layout.applySnapshot(imported,
                        selected.contains(ImportPart.ARRANGEMENT),
                        selected.contains(ImportPart.WIDTHS),
                        selected.contains(ImportPart.NAMES)))));
        popup = PopupComponent.checklist(width, height, font,
                List.of(Component.literal("Import " + context + " layout?"),
                        Component.literal("Selected parts replace yours.")),
                toggles, actions);
    }

    /** One-button message dialog. */
    private void showMessage(List<Component> lines) {
        popup = PopupComponent.checklist(width, height, font, lines, List.of(),
                List.of(option("OK", () -> {})));
    }

    private PopupComponent.Option option(String label, Runnable action) {
        return option(label, true, action);
    }

    private PopupComponent.Option option(String label, boolean enabled, Runnable action) {
        // Clears the popup before running the action, so an action can open a follow-up popup such
        // as the spacer width menu, or reopen a dialog, without that popup being cleared straight
        // away.
        return new PopupComponent.Option(label, enabled, () -> {
            popup = null;
            action.run();
        });
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The invert setting applies only to this screen's own scroll panels. The base class
        // receives the unmodified value.
        double ownScrollY = EnhancedStorageConfig.invertScrollDirection ? -scrollY : scrollY;
        // An open popup is modal: the scene underneath does not scroll.
        if (popup != null) {
            return true;
        }
        // Scrollable panels need the raw wheel; the base class only forwards to widgets.
        ScrollContainerWidget navigation = layout.getNavigationList();
        // A panel scrolls only while the mouse is within its bounds, so the wheel moves the panel
        // under the pointer.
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
}

package com.github.lantevia.enhancedstorage.gui;

import com.daqem.uilib.gui.component.text.TextComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.GridCellComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.PageCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.SpacerCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionEndComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionHeaderComponent;
import com.github.lantevia.enhancedstorage.gui.layout.PageViewport;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.LayoutOps;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Owns the card drag interaction in the overview: picking a card up,
 * tracking it under the cursor, drawing the ghost and the drop indicator, and
 * reporting the final placement back to the overlay as a new layout. Page
 * placement decisions delegate to {@link LayoutOps}; this class only translates
 * mouse positions into targets and paints.
 */
final class CardDragController {
    private static final float GHOST_ALPHA = 0.7F;
    private static final int GHOST_TITLE_OFFSET = 3;
    private static final int SCROLL_EDGE = 24;
    private static final double MAX_SCROLL_SPEED = 400.0;
    /** Hover time on a collapsed section before it opens for the drag. */
    private static final long SPRING_DELAY_MS = 600L;
    private static final int INDICATOR_WIDTH = 2;
    /** Maximum height, in pixels, of the stack-drop bands at a card's top and bottom. */
    private static final int STACK_BAND = 14;

    private final StorageOverlayLayout layout;
    private final Consumer<List<LayoutEntry>> onDrop;
    /** Sections opened mid-drag (spring-loading) — closed again when the drag ends. */
    private final List<SectionHeaderComponent> springOpened = new ArrayList<>();

    private @Nullable GridCellComponent dragged;
    private @Nullable TextComponent ghostTitle;
    private double grabOffsetX;
    private double grabOffsetY;
    /** The ghost's title origin relative to the cell's origin — per card type, set at {@link #start}. */
    private int ghostTitleX;
    private int ghostTitleY;
    private int screenWidth;
    private int screenHeight;
    private long lastFrameMs;
    /** Collapsed section under the cursor, waiting to spring open. */
    private @Nullable SectionHeaderComponent springTarget;
    private long springStartMs;
    private List<LayoutEntry> originalEntries = List.of();
    private @Nullable LayoutEntry item;
    /** Layout from before the previewed swap — returning to it un-swaps (anti-flicker). */
    private @Nullable List<LayoutEntry> undoEntries;
    /** Bounds of the card the previewed swap was made over — leaving it clears the undo. */
    private @Nullable Rect moveZone;

    CardDragController(StorageOverlayLayout layout, Consumer<List<LayoutEntry>> onDrop) {
        this.layout = layout;
        this.onDrop = onDrop;
    }

    /**
     * Exclusive end of the block after the header at {@code headerIndex}: through its
     * body, including an immediately following {@code SectionEndComponent}.
     */
    private static int afterSection(List<GridCellComponent> order, int headerIndex) {
        int end = nextBoundary(order, headerIndex + 1);
        // Example: for [H, a, b, E, c] with the header at 0, the boundary found is E at 3, so this
        // returns 4. If the boundary were another header, it would return 3.
        return end < order.size() && order.get(end) instanceof SectionEndComponent ? end + 1 : end;
    }

    /** First boundary (header or end marker) at or after {@code from}, or the order's end. */
    static int nextBoundary(List<GridCellComponent> order, int from) {
        for (int i = from; i < order.size(); i++) {
            if (order.get(i) instanceof SectionHeaderComponent || order.get(i) instanceof SectionEndComponent) return i;
        }
        return order.size();
    }

    /** The section a settled index's card sits inside, or null when it is ungrouped. */
    private static @Nullable SectionHeaderComponent sectionOf(List<GridCellComponent> order, int index) {
        // Walking back, an end marker met before any header means the card follows a closed
        // section, so it is ungrouped. An index of -1 skips the loop and yields null.
        for (int i = index - 1; i >= 0; i--) {
            if (order.get(i) instanceof SectionEndComponent) return null;
            if (order.get(i) instanceof SectionHeaderComponent header) return header;
        }
        return null;
    }

    /** The visible cell under the cursor, or null when nothing is available to land on. */
    private static @Nullable GridCellComponent cellUnder(List<GridCellComponent> cells, Rect viewport,
                                                         double x, double y) {
        // Checking the viewport first keeps cells scrolled past the visible grid from being hit.
        if (!viewport.contains(x, y)) return null;
        for (GridCellComponent cell : cells) {
            if (cell.bounds().contains(x, y)) return cell;
        }
        return null;
    }

    /** The drop zone the cursor is over on a hovered card's rect. */
    private static Zone zoneAt(GridCellComponent hovered, GridCellComponent dragged, double mouseX, double mouseY) {
        Rect bounds = hovered.bounds();
        if (dragged instanceof PageCardComponent && hovered instanceof PageCardComponent) {
            // Example: a 40 px tall card gets min(14, 10) = 10 px bands. An 80 px card is capped
            // at 14 px. Stacking is offered only when a page is dropped on a page.
            int band = stackBand(bounds);
            if (mouseY < bounds.y() + band) return Zone.ABOVE;
            if (mouseY >= bounds.bottom() - band) return Zone.BELOW;
        }
        // Between the bands, or for any other pairing, the card's horizontal midpoint decides
        // before or after.
        return mouseX < bounds.x() + bounds.width() / 2.0 ? Zone.BEFORE : Zone.AFTER;
    }

    private static int stackBand(Rect bounds) {
        return Math.min(STACK_BAND, bounds.height() / 4);
    }

    private static LayoutOps.Target targetOf(GridCellComponent hovered, Zone zone) {
        return switch (zone) {
            case BEFORE -> new LayoutOps.Target.Before(hovered.entry());
            case AFTER -> new LayoutOps.Target.After(hovered.entry());
            // These casts hold because zoneAt returns ABOVE or BELOW only when the hovered cell is
            // a page card.
            case ABOVE -> new LayoutOps.Target.Stack(((PageCardComponent) hovered).getKey(), true);
            case BELOW -> new LayoutOps.Target.Stack(((PageCardComponent) hovered).getKey(), false);
        };
    }

    /**
     * A page joining a stack adopts its partner's width; when the partner has no
     * stored width, the page's own width is cleared to follow the default.
     */
    private static void joinStackWidth(List<LayoutEntry> entries, StorageKey key) {
        int at = LayoutOps.indexOfKey(entries, key);
        // Widths are touched only when the page ended up inside a stack entry. The first other key
        // in the stack is the partner.
        if (at < 0 || !(entries.get(at) instanceof LayoutEntry.Stack(List<StorageKey> keys))) return;
        StorageKey mate = keys.stream().filter(k -> !k.equals(key)).findFirst().orElse(null);
        if (mate == null) return;
        Optional<Integer> width = PageWidths.getInstance().get(mate);
        if (width.isPresent()) PageWidths.getInstance().set(key, width.get());
        else PageWidths.getInstance().clear(key);
    }

    /** Bounding rectangle of {@code cells[from..to)}. */
    private static Rect union(List<GridCellComponent> cells, int from, int to) {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = from; i < to; i++) {
            Rect r = cells.get(i).bounds();
            left = Math.min(left, r.x());
            top = Math.min(top, r.y());
            right = Math.max(right, r.right());
            bottom = Math.max(bottom, r.bottom());
        }
        return new Rect(left, top, right - left, bottom - top);
    }

    /** A one-pixel outline around {@code r} in the overlay accent. */
    private static void outline(GuiGraphicsExtractor graphics, Rect r) {
        int color = OverlayStyle.accentColor();
        // Four 1 px strips along the inside edges. The corner pixels are filled twice.
        graphics.fill(r.x(), r.y(), r.right(), r.y() + 1, color);
        graphics.fill(r.x(), r.bottom() - 1, r.right(), r.bottom(), color);
        graphics.fill(r.x(), r.y(), r.x() + 1, r.bottom(), color);
        graphics.fill(r.right() - 1, r.y(), r.right(), r.bottom(), color);
    }

    boolean isActive() {
        return dragged != null;
    }

    /** Picks {@code cell} up. */
    void start(GridCellComponent cell, double pressX, double pressY, int screenWidth, int screenHeight) {
        dragged = cell;
        // Every preview is computed from this pickup snapshot, not from the previous preview, so
        // successive moves never compound.
        originalEntries = layout.currentEntries();
        // Only pages and spacers get a layout item. For any other cell it stays null, and update
        // leaves the layout alone except for the section path.
        item = cell instanceof PageCardComponent card ? new LayoutEntry.Page(card.getKey())
                : cell instanceof SpacerCardComponent ? cell.entry() : null;
        // The grab offset keeps the ghost at the same point relative to the cursor as where the
        // card was pressed.
        grabOffsetX = pressX - cell.getTotalX();
        grabOffsetY = pressY - cell.getTotalY();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        lastFrameMs = Util.getMillis();
        springTarget = null;
        ghostTitle = null;
        ghostTitleX = GHOST_TITLE_OFFSET;
        ghostTitleY = GHOST_TITLE_OFFSET;
        String name = null;
        if (cell instanceof PageCardComponent card) {
            name = PageNames.getInstance().get(card.getKey()).orElse(card.getKey().displayName());
        } else if (cell instanceof SectionHeaderComponent header) {
            name = header.entry().name();
            // Offset the ghost title so it lines up with the header's name position.
            Rect nameBounds = header.nameBounds();
            ghostTitleX = nameBounds.x() + 2 - header.getTotalX();
            ghostTitleY = nameBounds.y() + 3 - header.getTotalY();
            layout.setDraggedSection(header);
        }
        if (name != null) {
            TextComponent title = new TextComponent(0, 0, Component.literal(TextUtils.colorCodes(name)),
                    OverlayStyle.titleColor());
            title.setDrawShadow(OverlayStyle.titleShadow());
            title.updateParentPosition(0, 0, screenWidth, screenHeight);
            ghostTitle = title;
        }
    }

    /** Re-resolves the preview placement from the cursor: swap-on-contact while cards are picked up. */
    void update(double mouseX, double mouseY) {
        GridCellComponent cell = dragged;
        Rect viewport = layout.getPageOverviewBounds();
        if (cell == null || viewport == null) return;
        if (cell instanceof SectionHeaderComponent header) {
            updateSection(header, mouseX, mouseY);
            return;
        }
        LayoutEntry moved = item;
        // Nothing is previewed once the dragged cell is no longer among the layout's cells.
        if (moved == null || !layout.getCells().contains(cell)) return;
        GridCellComponent hovered = cellUnder(layout.getVisibleCells(), viewport, mouseX, mouseY);
        SectionHeaderComponent spring = hovered instanceof SectionHeaderComponent h && h.isCollapsed() ? h : null;
        // The spring timer restarts whenever the collapsed header under the cursor changes,
        // including to none. Moving between headers never carries time over.
        if (spring != springTarget) {
            springTarget = spring;
            springStartMs = Util.getMillis();
        }
        LayoutOps.Target target;
        if (hovered instanceof SectionHeaderComponent header) {
            // A collapsed header only arms the spring-open timer; an open one takes the card after it.
            if (header.isCollapsed()) return;
            target = new LayoutOps.Target.After(header.entry());
        } else if (hovered != null && !(hovered instanceof SectionEndComponent)) {
            if (hovered == cell) return; // the card's original slot: leave the layout untouched
            target = targetOf(hovered, zoneAt(hovered, cell, mouseX, mouseY));
        } else {
            // Section body / end marker / below the last card: append there.
            int insertBefore = insertionInEmptySpace(layout.getCells(), mouseX, mouseY);
            if (insertBefore < 0) {
                return;
            }
            // The moved entry is left out of the count, so its own former slot does not shift the
            // target index.
            long before = layout.entriesBeforeCell(insertBefore).stream().filter(e -> !e.equals(moved)).count();
            target = new LayoutOps.Target.At((int) before);
        }
        List<LayoutEntry> current = layout.currentEntries();
        List<LayoutEntry> order = LayoutOps.move(originalEntries, moved, target);
        // A failed move, or one that matches what is already shown, leaves the preview as it is.
        if (order == null || order.equals(current)) return;
        // Never preview a placement inside a collapsed section.
        if (landsInCollapsedSection(order, moved)) return;
        // Anti-flicker: leaving the moved card's zone forgets the swap history,
        // so re-entering computes a fresh swap instead of undoing.
        if (moveZone != null && !moveZone.contains(mouseX, mouseY)) {
            undoEntries = null;
            moveZone = null;
        }
        if (order.equals(undoEntries)) return; // cursor is on the swapped-away card: keep the swap
        // Only hovering a card records undo history. Section headers and empty space always
        // preview without it.
        boolean byCard = hovered != null && !(hovered instanceof SectionHeaderComponent);
        undoEntries = byCard ? current : null;
        moveZone = byCard ? hovered.bounds() : null;
        layout.previewEntries(order);
    }

    /** True when {@code order} would leave the moved card inside a collapsed section. */
    private boolean landsInCollapsedSection(List<LayoutEntry> order, LayoutEntry moved) {
        // The last section header before the moved entry that has not been closed by an end marker
        // is the one it lands in.
        int at = LayoutOps.indexOfAnchor(order, moved);
        LayoutEntry.Section section = null;
        for (int i = 0; i < at; i++) {
            if (order.get(i) instanceof LayoutEntry.Section s) section = s;
            else if (order.get(i) instanceof LayoutEntry.SectionEnd) section = null;
        }
        if (section == null) return false; // loose
        // Collapsed state is read from the live header component, not from the layout entry.
        for (GridCellComponent c : layout.getCells()) {
            if (c instanceof SectionHeaderComponent header && header.entry().equals(section)) {
                return header.isCollapsed();
            }
        }
        return false;
    }

    /**
     * The insertion point in the previewed grid for a hover over section body
     * space, a section boundary, or below the last card —
     * {@code -1} when the cursor is not over positional empty space.
     */
    private int insertionInEmptySpace(List<GridCellComponent> order, double mouseX, double mouseY) {
        StorageOverlayLayout.SectionFrame frame = layout.sectionFrameAt(mouseX, mouseY);
        if (frame != null) {
            // Within a frame, only the space from the last row's top down counts as empty space.
            // Higher up, the cursor is over the section's own rows.
            if (mouseY < frame.lastRow().getTotalY()) return -1; // above the section's last row
            int headerAt = order.indexOf(frame.header());
            // Appending to a section means inserting at its next boundary, before its end marker
            // or the next header.
            return nextBoundary(order, headerAt + 1);
        }
        StorageOverlayLayout.SectionSlot slot = layout.boundaryAt(mouseX, mouseY, true);
        if (slot != null) return slot.index();
        // Only space past the last card appends at the end.
        return layout.isPastLastCell(mouseX, mouseY) ? order.size() : -1;
    }

    /** Previews a section move as a block of consecutive cells at its target boundary. */
    private void updateSection(SectionHeaderComponent header, double mouseX, double mouseY) {
        // Works on a copy. Clearing the subList view below removes the section's block from the
        // copy only, and the layout's cell list is left alone.
        List<GridCellComponent> order = new ArrayList<>(layout.getCells());
        int start = order.indexOf(header);
        if (start < 0) return;
        List<GridCellComponent> span = order.subList(start, afterSection(order, start));
        List<GridCellComponent> block = new ArrayList<>(span);
        span.clear();
        int to = -1;
        StorageOverlayLayout.SectionFrame frame = layout.sectionFrameAt(mouseX, mouseY);
        if (frame != null) {
            if (frame.header() == header) return; // over this section's own slot: original spot
            Rect bounds = frame.bounds();
            // This and the indices below refer to the order with the dragged block already
            // removed.
            int at = order.indexOf(frame.header());
            // The upper half of a frame puts the block before that section. The lower half puts it
            // after that section's whole block, end marker included.
            to = mouseY < bounds.y() + bounds.height() / 2.0 ? at : afterSection(order, at);
        } else {
            StorageOverlayLayout.PlacedRow row = layout.ungroupedRowAt(mouseX, mouseY);
            if (row != null) {
                Rect bounds = row.bounds();
                to = mouseY < bounds.y() + bounds.height() / 2.0 ? order.indexOf(row.first()) : order.indexOf(row.last()) + 1;
            } else {
                StorageOverlayLayout.SectionSlot slot = layout.boundaryAt(mouseX, mouseY, true);
                if (slot != null) {
                    List<GridCellComponent> full = layout.getCells();
                    // The slot index refers to the full cell list, so it is mapped through the
                    // cell at that index. An index past the end appends. A cell inside the removed
                    // block gives -1, and nothing is previewed.
                    to = slot.index() >= full.size() ? order.size() : order.indexOf(full.get(slot.index()));
                }
            }
        }
        if (to < 0) return;
        order.addAll(to, block);
        if (!order.equals(layout.getCells())) layout.previewOrder(order);
    }

    /** Aborts the drag, snapping changed entries back to the pickup state. */
    void cancel() {
        // Entries are only restored when a preview actually changed them.
        if (dragged != null && !layout.currentEntries().equals(originalEntries)) {
            layout.previewEntries(originalEntries);
        }
        reset();
    }

    /** Ends the drag and drops every drag-time concern (called on cancel and after commit). */
    void reset() {
        // Both flags are read before the fields below are cleared.
        boolean wasSection = dragged instanceof SectionHeaderComponent;
        boolean closeSprung = !springOpened.isEmpty();
        dragged = null;
        item = null;
        ghostTitle = null;
        originalEntries = List.of();
        springTarget = null;
        undoEntries = null;
        moveZone = null;
        springOpened.forEach(SectionHeaderComponent::closeAfterDrag);
        springOpened.clear();
        if (wasSection) {
            // After a section drag, clearing the dragged section is the only layout call made
            // here. The refresh in the else branch is reached only for card drags.
            layout.setDraggedSection(null);
        } else if (closeSprung) {
            // Re-layout after closing the sections opened during the drag.
            layout.refresh();
        }
    }

    /** Drops the dragged card, reporting the previewed placement through the drop callback. */
    void drop() {
        GridCellComponent cell = dragged;
        if (cell == null) return;
        // Order and entries are captured before reset, because reset closes the spring-opened
        // sections and may refresh the layout.
        List<GridCellComponent> finalOrder = List.copyOf(layout.getCells());
        List<LayoutEntry> finalEntries = layout.currentEntries();
        boolean changed = !finalEntries.equals(originalEntries);
        // A spring-opened section the card landed in is committed as open.
        SectionHeaderComponent landedIn = sectionOf(finalOrder, finalOrder.indexOf(cell));
        // Only a section opened by spring-loading during this drag is forced open. Sections that
        // were already open keep their stored state.
        SectionHeaderComponent keepOpen = springOpened.contains(landedIn) ? landedIn : null;
        reset();
        // An unchanged drop still ends the drag through reset, which closes every spring-opened
        // section.
        if (!changed) return;
        List<LayoutEntry> entries = new ArrayList<>();
        for (LayoutEntry entry : finalEntries) {
            entries.add(keepOpen != null && entry.equals(keepOpen.entry())
                    ? keepOpen.entry().withCollapsed(false) : entry);
        }
        // Only page cards adopt a stack partner's width.
        if (cell instanceof PageCardComponent card) joinStackWidth(entries, card.getKey());
        onDrop.accept(entries);
    }

    /** Paints the scissored drop indicator, the placeholder slot, and the ghost card on top of the cards. */
    void paint(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GridCellComponent cell = dragged;
        Rect viewport = layout.getPageOverviewBounds();
        if (cell == null || viewport == null) return;
        // A collapsed section opens once it has been hovered for the spring delay.
        SectionHeaderComponent spring = springTarget;
        // The delay is checked on every paint, so a section opens after 600 ms of hovering even
        // while the cursor stays still.
        if (spring != null && Util.getMillis() - springStartMs >= SPRING_DELAY_MS) {
            // Cleared first so the section opens only once per hover.
            springTarget = null;
            spring.openForDrag();
            springOpened.add(spring);
            layout.refresh(); // the cells under the cursor changed: re-resolve the drop target
            update(mouseX, mouseY);
        }
        if (autoScroll(viewport, mouseY)) {
            update(mouseX, mouseY); // the grid moved under the cursor: re-resolve the drop target
        }
        graphics.enableScissor(viewport.x(), viewport.y(), viewport.right(), viewport.bottom());
        // The dragged cell keeps its place in the grid, painted with the active sprite as the
        // placeholder.
        Rect slot = cell.bounds(); // the dragged cell itself is the placeholder chrome
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.PAGE_CARD_ACTIVE.id(),
                slot.x(), slot.y(), slot.right() - slot.x(), slot.bottom() - slot.y());
        if (springTarget != null) {
            Rect bar = springTarget.bounds();
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.PAGE_CARD_HOVER.id(),
                    bar.x(), bar.y(), bar.width(), bar.height());
        }
        paintIndicator(graphics, viewport, cell, mouseX, mouseY);
        graphics.disableScissor();
        // The ghost follows the cursor unclipped, translucent.
        int ghostX = (int) (mouseX - grabOffsetX);
        int ghostY = (int) (mouseY - grabOffsetY);
        int ghostColor = ARGB.white(GHOST_ALPHA);
        if (cell instanceof SectionHeaderComponent) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SECTION_FRAME.id(),
                    ghostX, ghostY, slot.width(), slot.height(), ghostColor);
            // The header sprite is inset 2 px on each side inside the frame sprite.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SECTION_HEADER.id(),
                    ghostX + 2, ghostY + 2, slot.width() - 4, slot.height() - 4, ghostColor);
        } else {
            Identifier ghostSprite = cell instanceof SpacerCardComponent
                    ? OverlayStyle.Sprite.PAGE_SPACER.id() : OverlayStyle.Sprite.PAGE_CARD_IDLE.id();
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ghostSprite,
                    ghostX, ghostY, slot.width(), slot.height(), ghostColor);
        }
        if (ghostTitle != null) {
            ghostTitle.setX(ghostX + ghostTitleX);
            ghostTitle.setY(ghostY + ghostTitleY);
            ghostTitle.extractRenderStateBase(graphics, mouseX, mouseY, 0, screenWidth, screenHeight);
        }
    }

    /** The drop indicator: the page-stack outline and the drop-zone lines, clipped to the grid. */
    private void paintIndicator(GuiGraphicsExtractor graphics, Rect viewport, GridCellComponent cell,
                                int mouseX, int mouseY) {
        if (cell instanceof SectionHeaderComponent) return;
        List<GridCellComponent> cells = layout.getCells();
        int index = cells.indexOf(cell);
        // Frame the dragged page's whole stack.
        if (index >= 0 && cell.stackTag() != GridCellComponent.NO_STACK) {
            Rect stack = union(cells, StorageOverlayLayout.stackStart(cells, index),
                    StorageOverlayLayout.stackEnd(cells, index));
            outline(graphics, stack);
        }
        GridCellComponent hovered = cellUnder(layout.getVisibleCells(), viewport, mouseX, mouseY);
        if (hovered == null || hovered == cell || hovered instanceof SectionHeaderComponent
                || hovered instanceof SectionEndComponent) {
            return; // not over a card: the ghost alone shows the drag
        }
        Rect bounds = hovered.bounds();
        int hoveredAt = cells.indexOf(hovered);
        // Before and after lines span the hovered card's whole stack column. Above and below lines
        // cover only the hovered card.
        Rect column = hoveredAt < 0 ? bounds
                : union(cells, StorageOverlayLayout.stackStart(cells, hoveredAt), StorageOverlayLayout.stackEnd(cells, hoveredAt));
        Zone zone = zoneAt(hovered, cell, mouseX, mouseY);
        if (cell instanceof PageCardComponent && hovered instanceof PageCardComponent) {
            int band = stackBand(bounds);
            int fill = OverlayStyle.accentColor(64);
            int hint = OverlayStyle.accentColor(24);
            // Both bands are tinted faintly as hints. The band under the cursor is filled more
            // strongly.
            graphics.fill(bounds.x(), bounds.y(), bounds.right(), bounds.y() + band, zone == Zone.ABOVE ? fill : hint);
            graphics.fill(bounds.x(), bounds.bottom() - band, bounds.right(), bounds.bottom(), zone == Zone.BELOW ? fill : hint);
        }
        int indicator = OverlayStyle.accentColor();
        switch (zone) {
            case BEFORE -> graphics.fill(column.x(), column.y(), column.x() + INDICATOR_WIDTH, column.bottom(), indicator);
            case AFTER -> graphics.fill(column.right() - INDICATOR_WIDTH, column.y(), column.right(), column.bottom(), indicator);
            case ABOVE -> graphics.fill(bounds.x(), bounds.y(), bounds.right(), bounds.y() + INDICATOR_WIDTH, indicator);
            case BELOW -> graphics.fill(bounds.x(), bounds.bottom() - INDICATOR_WIDTH, bounds.right(), bounds.bottom(), indicator);
        }
    }

    /**
     * Scrolls the grid while the cursor hovers near the viewport edges, normalized to
     * the delta between frames so the speed is refresh-rate independent.
     *
     * @return true when the scroll position actually moved
     */
    private boolean autoScroll(Rect viewport, int mouseY) {
        long now = Util.getMillis();
        // Elapsed time since the last paint, with the first paint measured from start. Scroll
        // speed then scales with real time, not frame count.
        double seconds = (now - lastFrameMs) / 1000.0;
        lastFrameMs = now;
        double depth;
        if (mouseY < viewport.y() + SCROLL_EDGE) {
            depth = mouseY - (viewport.y() + SCROLL_EDGE); // negative: scroll up
        } else if (mouseY > viewport.bottom() - SCROLL_EDGE) {
            depth = mouseY - (viewport.bottom() - SCROLL_EDGE); // positive: scroll down
        } else {
            return false;
        }
        // Example: with the viewport top at 100, a cursor at 112 gives depth -12, which scrolls up
        // at 200 per second. A cursor at 88 gives -36, which is clamped to -1 and scrolls up at
        // the full 400 per second.
        double speed = MAX_SCROLL_SPEED * Math.clamp(depth / SCROLL_EDGE, -1.0, 1.0);
        PageViewport scroller = layout.getPageOverview();
        double before = scroller.scrollAmount();
        scroller.setScrollAmount(before + speed * seconds);
        // False when the position did not change, so the caller skips re-resolving the drop
        // target.
        return scroller.scrollAmount() != before;
    }

    private enum Zone { BEFORE, AFTER, ABOVE, BELOW }
}

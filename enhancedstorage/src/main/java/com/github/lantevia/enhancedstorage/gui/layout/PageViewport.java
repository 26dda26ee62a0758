/*
 * Shows rows in a scrolling, clipped viewport, either extracting them straight onto the main state
 * or, in page-layer mode, through the cached image of PageLayerCache.PAGES. In layer mode each
 * frame builds a LayerKey from the layer's sync generation, the rows, the truncated scroll, the
 * bounds, the pose, the live cells and the caller's inputs, and LayerRefresh decides whether the
 * image must be recorded again between beginLayer and endLayer. The image is then blitted around
 * the hovered cell's gap, and the hovered cell, the collected layer items and the live cells are
 * drawn directly above it. Scrolling re-runs positionRows, which sets each row's Y relative to the
 * viewport top, and every visibility test relies on those offsets.
 */
package com.github.lantevia.enhancedstorage.gui.layout;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.widget.IWidget;
import com.daqem.uilib.gui.component.EmptyComponent;
import com.daqem.uilib.gui.widget.ScrollContainerWidget;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.gui.layer.LayerItems;
import com.github.lantevia.enhancedstorage.gui.layer.LayerRefresh;
import com.github.lantevia.enhancedstorage.gui.layer.PageLayerCache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * A scrollable row container.
 *
 * <h3>Page layer</h3>
 * When enabled, the page draws into a cached image instead of recording on
 * the main state; see {@link PageLayerCache} and {@link LayerRefresh}. Live
 * cells and the hovered cell draw directly above the blitted layer.
 */
public class PageViewport extends ScrollContainerWidget {
    /**
     * Receives scrollAmount() as read back after the super call, not the raw requested value.
     */
    private final DoubleConsumer scrollListener;
    /**
     * Holds the key of the last recorded layer, compared against a fresh key on each layered
     * frame.
     */
    private final LayerRefresh layerRefresh = new LayerRefresh();
    private @Nullable Consumer<GuiGraphicsExtractor> backgroundPainter;
    /**
     * While null the page always extracts directly.
     */
    private @Nullable BooleanSupplier layerEnabled;
    /**
     * Defaults to a supplier of null, so the key's inputs part stays null until setPageLayer is
     * called.
     */
    private Supplier<?> layerInputs = () -> null;
    /**
     * Result of the last LayerItems.collect made during a layer redraw; it is kept across frames
     * and extracted on every layered frame until the next redraw replaces it.
     */
    private LayerItems layerItems = LayerItems.NONE;

    public PageViewport(int viewportWidth, int viewportHeight, int rowSpacing, DoubleConsumer scrollListener) {
        super(viewportWidth, viewportHeight, rowSpacing);
        this.scrollListener = scrollListener;
    }

    /**
     * The area a hovered cell leaves open in the layer blit: its partial hover
     * area, or its whole bounds.
     */
    private static @Nullable Rect hoverGap(GuiGraphicsExtractor guiGraphics, IComponent hovered, int mouseX, int mouseY) {
        // A partial cell may return null, in which case no gap is left, the layer is blitted whole
        // and extractHovered is skipped; the cursor request happens either way.
        if (hovered instanceof PartialHoverCell partial) {
            partial.requestHoverCursor(guiGraphics);
            return partial.hoverArea(mouseX, mouseY);
        }
        return new Rect(hovered.getTotalX(), hovered.getTotalY(), hovered.getWidth(), hovered.getHeight());
    }

    private static boolean isLive(IComponent cell) {
        // Components not implementing LiveCell are never live.
        return cell instanceof LiveCell liveCell && liveCell.drawsLive();
    }

    /**
     * Tests a position against a cell's own bounds.
     */
    private static boolean contains(IComponent cell, int mouseX, int mouseY) {
        int x = cell.getTotalX();
        int y = cell.getTotalY();
        // Half-open bounds: a cell at x=7 with width 18 covers 7 to 24, so x=25 belongs to the
        // next cell.
        return mouseX >= x && mouseX < x + cell.getWidth() && mouseY >= y && mouseY < y + cell.getHeight();
    }

    /**
     * Paints the background drawn beneath the page content.
     */
    public void setBackgroundPainter(@Nullable Consumer<GuiGraphicsExtractor> backgroundPainter) {
        this.backgroundPainter = backgroundPainter;
    }

    /**
     * Sets when the page layer is used and the inputs that force a redraw
     * when they change.
     */
    public void setPageLayer(BooleanSupplier enabled, Supplier<?> inputs) {
        this.layerEnabled = enabled;
        this.layerInputs = inputs;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Only the scrollbar counts, and only while visible.
        return visible && isOverScrollbar(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(@NonNull MouseButtonEvent click, boolean doubled) {
        // Forwards clicks inside the viewport to its children.
        if (updateScrolling(click)) return true;
        // A scrollbar interaction handled by updateScrolling wins before this bounds test; outside
        // the viewport children are never asked.
        if (click.x() < getX() || click.x() >= getX() + getWidth() || click.y() < getY() || click.y() >= getY() + getHeight()) {
            return false;
        }
        // The first child that accepts the click gets focus and the rest are not tried.
        for (GuiEventListener child : children()) {
            if (child.mouseClicked(click, doubled)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setScrollAmount(double scrollAmount) {
        // Order matters: the listener sees the settled amount, then rows are moved so the next
        // extraction and hit tests use the new offsets.
        super.setScrollAmount(scrollAmount);
        scrollListener.accept(scrollAmount());
        positionRows();
    }

    protected double scrollRate() {
        return EnhancedStorageConfig.overlayScrollSpeed;
    }

    protected int contentHeight() {
        // Row heights plus the spacing between rows.
        List<IComponent> rows = getComponents();
        if (rows.isEmpty()) return 0;
        // Three rows of height 20 with spacing 4 give 4 * 2 + 60 = 68; spacing is counted only
        // between rows.
        int height = getContentSpacing() * (rows.size() - 1);
        for (IComponent row : rows) height += row.getHeight();
        return height;
    }

    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.enableScissor(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        // Rows are re-positioned every frame, so height changes since the last scroll are picked
        // up.
        positionRows();
        // Queried each frame, so switching modes takes effect on the next frame.
        if (layerEnabled != null && layerEnabled.getAsBoolean()) {
            extractLayered(guiGraphics, mouseX, mouseY, partialTick);
        } else {
            extractDirect(guiGraphics, mouseX, mouseY, partialTick);
        }
        guiGraphics.disableScissor();
        // The scrollbar is drawn outside the content clip.
        extractScrollbar(guiGraphics, mouseX, mouseY);
    }

    private void extractDirect(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (backgroundPainter != null) backgroundPainter.accept(guiGraphics);
        guiGraphics.nextStratum();
        for (IComponent row : getComponents()) {
            // Rows outside the viewport are skipped.
            if (!isRowVisible(row)) continue;
            row.extractRenderStateBase(guiGraphics, mouseX, mouseY, partialTick, getWidth(), getHeight());
        }
        guiGraphics.nextStratum();
    }

    private void extractLayered(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        List<IComponent> live = collectLiveCells();
        PageLayerCache pages = PageLayerCache.PAGES;
        // sync must run before beginLayer, and its generation is part of the key, so a new or
        // resized image forces a redraw; scroll is truncated, so sub-pixel scroll changes reuse
        // the image, and the pose is copied so later pose changes cannot alter the stored key.
        LayerKey key = new LayerKey(pages.sync(guiGraphics), List.copyOf(getComponents()), (int) scrollAmount(), getX(), getY(), getWidth(), getHeight(), new Matrix3x2f(guiGraphics.pose()), live, layerInputs.get());
        if (layerRefresh.needsRedraw(key)) {
            // The layer is clipped to the viewport and that area is marked to be cleared before
            // the layer renders.
            GuiGraphicsExtractor layer = pages.beginLayer(guiGraphics, getX(), getY(), getWidth(), getHeight());
            if (backgroundPainter != null) backgroundPainter.accept(layer);
            layer.nextStratum();
            // The layer records no hover highlight; the hovered cell is drawn
            // directly below.
            final int noMouse = PageLayerCache.OFFSCREEN_MOUSE;
            // Only non-live cells go into the image, with rows and their widgets included, and an
            // off-screen mouse so nothing records a hover highlight.
            layerItems = LayerItems.collect(null, () -> extractCells(layer, noMouse, noMouse, partialTick, cell -> !live.contains(cell), true));
            // endLayer reports whether more animated items were recorded than before; that flag is
            // handed to LayerRefresh with the key.
            layerRefresh.drawn(key, pages.endLayer(layer));
        }
        guiGraphics.nextStratum();

        IComponent hovered = hoveredCell(mouseX, mouseY, live);
        // No gap when nothing is hovered, the hovered cell is live, or a partial cell reports no
        // hover area.
        Rect gap = hovered == null ? null : hoverGap(guiGraphics, hovered, mouseX, mouseY);
        int right = getX() + getWidth();
        int bottom = getY() + getHeight();
        // The gap is left unblitted so the hovered cell can be drawn there with its real hover
        // state.
        pages.blitAround(guiGraphics, getX(), getY(), right, bottom, gap);
        if (gap != null) extractHovered(guiGraphics, hovered, gap, mouseX, mouseY, partialTick);
        layerItems.extract(guiGraphics, getX(), getY(), right, bottom, gap);
        // Live cells always draw here, above the layer.
        extractCells(guiGraphics, mouseX, mouseY, partialTick, live::contains, false);
        guiGraphics.nextStratum();
    }

    /**
     * Draws the hovered cell, with the background beneath it, clipped to its
     * hover area.
     */
    private void extractHovered(GuiGraphicsExtractor guiGraphics, IComponent hovered, Rect area, int mouseX, int mouseY, float partialTick) {
        int left = getX();
        int top = getY();
        int right = left + getWidth();
        int bottom = top + getHeight();
        // The hover area is clamped to the viewport: an area from x=0 to 30 with the viewport
        // starting at 10 clips to 10 to 30.
        guiGraphics.enableScissor(Math.clamp(area.x(), left, right), Math.clamp(area.y(), top, bottom), Math.clamp(area.right(), left, right), Math.clamp(area.bottom(), top, bottom));
        // The background is repainted because the blit left this gap empty.
        if (backgroundPainter != null) backgroundPainter.accept(guiGraphics);
        guiGraphics.nextStratum();
        Runnable cell = () -> extractCells(guiGraphics, mouseX, mouseY, partialTick, c -> c == hovered, false);
        // The collected value is discarded here; only the collect wrapping applies.
        if (LayerItems.drawnLive()) LayerItems.collect(area, cell);
        else cell.run();
        guiGraphics.disableScissor();
    }

    private boolean isRowVisible(IComponent row) {
        int rowY = row.getY();
        // Row Y is relative to the viewport top; with height 100, a row at y=-20 of height 20 is
        // hidden, one at y=-19 shows its last pixel.
        return rowY + row.getHeight() > 0 && rowY < getHeight();
    }

    private List<IComponent> visibleCells() {
        List<IComponent> cells = new ArrayList<>();
        for (IComponent row : getComponents()) {
            if (!isRowVisible(row)) continue;
            // Row containers contribute their cells.
            if (row instanceof EmptyComponent container) cells.addAll(container.getComponents());
            else cells.add(row);
        }
        return cells;
    }

    private List<IComponent> collectLiveCells() {
        List<IComponent> live = new ArrayList<>(2);
        for (IComponent cell : visibleCells()) {
            if (isLive(cell)) live.add(cell);
        }
        return live;
    }

    /**
     * The visible non-live cell under the cursor, found by bounds.
     */
    private @Nullable IComponent hoveredCell(int mouseX, int mouseY, List<IComponent> live) {
        // Points outside the viewport never hover, even over cells that extend past the clip.
        if (mouseX < getX() || mouseX >= getX() + getWidth() || mouseY < getY() || mouseY >= getY() + getHeight()) {
            return null;
        }
        for (IComponent cell : visibleCells()) {
            if (!contains(cell, mouseX, mouseY)) continue;
            // The first containing cell decides: a live cell there yields null instead of letting
            // a cell behind it hover.
            return live.contains(cell) ? null : cell;
        }
        return null;
    }

    /**
     * include picks which cells draw; withRows adds each container row and its widgets, and plain
     * rows are tested by include like cells.
     */
    private void extractCells(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, Predicate<IComponent> include, boolean withRows) {
        for (IComponent row : getComponents()) {
            if (!isRowVisible(row)) continue;
            if (row instanceof EmptyComponent container) {
                // Cells rendered before the parent, then the row itself, then
                // the remaining cells and finally the row's widgets.
                for (IComponent cell : container.getComponents()) {
                    // Cells flagged to render before their parent must precede the container's own
                    // extraction, then the remaining cells, then widgets.
                    if (cell.isRenderBeforeParent() && include.test(cell)) {
                        cell.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, container.getWidth(), container.getHeight());
                    }
                }
                if (withRows) container.extractRenderState(graphics, mouseX, mouseY, partialTick, getWidth(), getHeight());
                for (IComponent cell : container.getComponents()) {
                    if (!cell.isRenderBeforeParent() && include.test(cell)) {
                        cell.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, container.getWidth(), container.getHeight());
                    }
                }
                if (withRows) for (IWidget widget : container.getWidgets()) {
                    widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
                continue;
            }
            if (include.test(row)) row.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, getWidth(), getHeight());
        }
    }

    /**
     * Re-applies row offsets from the current scroll.
     */
    public void positionRows() {
        List<IComponent> rows = getComponents();
        // With scroll 30, rows of height 20 and spacing 4, rows land at -30, -6 and 18.
        int currentY = -(int) scrollAmount();
        for (int i = 0; i < rows.size(); i++) {
            IComponent row = rows.get(i);
            // Only rows whose position changed are moved.
            if (row.getY() != currentY) row.setY(currentY);
            currentY += row.getHeight();
            // No spacing follows the last row, matching contentHeight.
            if (i < rows.size() - 1) currentY += getContentSpacing();
        }
    }

    /**
     * Everything whose change forces the page layer to be redrawn.
     */
    private record LayerKey(int generation, List<IComponent> rows, int scroll, int x, int y, int width, int height, Matrix3x2f pose, List<IComponent> liveCells, @Nullable Object inputs) {
    }
}

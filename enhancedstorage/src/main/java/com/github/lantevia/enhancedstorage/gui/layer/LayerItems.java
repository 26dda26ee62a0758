package com.github.lantevia.enhancedstorage.gui.layer;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.gui.component.page.TooltipItemComponent;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Collects items that must be drawn live (animated items and player heads whose skin is still
 * loading) and plays them back.
 *
 * <p><b>Collection.</b> While {@link #collect} runs, {@link #defer} records such items instead of
 * drawing them; outside a collection it reports false and the caller draws immediately.
 *
 * <p><b>Play-back.</b> With a positive refresh interval the collected items are drawn into the
 * {@linkplain PageLayerCache#ANIMATED animated} layer, redrawn on the configured interval, and that
 * layer is blitted around the given gap ({@link #extract}). With interval {@code 0} they are drawn
 * directly into the main graphics.
 */
public final class LayerItems {

    /** An empty instance. */
    public static final LayerItems NONE = new LayerItems();

    private static final int ITEM_SIZE = 16;
    /** Items drawn per stratum before a new one is started. */
    private static final int ITEMS_PER_STRATUM = 32;

    /** Draws one deferred item into the given graphics. */
    @FunctionalInterface
    public interface Drawer {
        void extract(GuiGraphicsExtractor graphics);
    }

    private record Entry(Rect bounds, Drawer drawer) {
    }

    /**
     * A single shared render state, reused by every isAnimated call and cleared after each one.
     */
    private static final ItemStackRenderState PROBE = new ItemStackRenderState();

    /** The collection receiving {@link #defer} entries, or null while drawing immediately. */
    @Nullable
    private static LayerItems collecting;

    /** The area drawn right here; items inside it are not deferred and draw inline. */
    @Nullable
    private static Rect drawnHere;

    /**
     * ticks is advanced by the client tick event. frameTicks holds its value when the current
     * frame began.
     */
    private static int ticks;
    private static int frameTicks;
    /** The main graphics object of the current GUI frame, and when it changed (its begin). */
    @Nullable
    private static GuiGraphicsExtractor frame;
    private static long frameStartedAt;
    /** The previous frame's length. */
    private static long lastFrameMillis;
    /** Whether client ticks advanced since the previous frame. */
    private static boolean tickThisFrame;

    /** Whether live items draw directly into the main graphics (refresh interval 0 or less). */
    public static boolean drawnLive() {
        return EnhancedStorageConfig.animatedItemRefreshRate.intervalMillis <= 0;
    }

    private final List<Entry> entries = new ArrayList<>();

    private int layerGeneration;
    private long layerDrawnAt;
    private boolean inLayer;

    /** Whether a due redraw has already been postponed once; reset when the layer is redrawn. */
    private boolean postponed;

    private LayerItems() {
    }

    public static void register() {
        // Counts client ticks.
        ClientTickEvents.START_CLIENT_TICK.register(client -> ticks++);
    }

    private static void syncFrame(GuiGraphicsExtractor main, long now) {
        // Every extract call with the same main graphics belongs to one frame, so only the first
        // call updates the frame timing.
        if (main == frame) {
            return;
        }
        frame = main;
        // On the very first frame frameStartedAt is 0, so this is the whole clock value. It is far
        // too large to allow a postponement.
        lastFrameMillis = now - frameStartedAt;
        frameStartedAt = now;
        tickThisFrame = ticks != frameTicks;
        frameTicks = ticks;
    }

    private static boolean inside(Rect outer, Rect inner) {
        // Edges are inclusive: a rect that exactly touches the outer edges counts as inside.
        return inner.x() >= outer.x() && inner.y() >= outer.y()
                && inner.right() <= outer.right() && inner.bottom() <= outer.bottom();
    }

    /**
     * Runs {@code extraction} with a new collection active and returns it; the previous collection
     * and drawn-here area are restored afterwards.
     */
    public static LayerItems collect(@Nullable Rect drawnHere, Runnable extraction) {
        LayerItems items = new LayerItems();
        // Saving the outer state and restoring it in finally lets collections nest and survive an
        // exception thrown by the extraction.
        LayerItems outerCollecting = collecting;
        Rect outerDrawnHere = LayerItems.drawnHere;
        collecting = items;
        LayerItems.drawnHere = drawnHere;
        try {
            extraction.run();
        } finally {
            collecting = outerCollecting;
            LayerItems.drawnHere = outerDrawnHere;
        }
        return items;
    }

    /**
     * Records {@code drawer} to be played back at the item's position and reports true, or does
     * nothing and reports false while no collection is active, the item needs no live drawing, or
     * the item lies inside {@link #drawnHere}.
     */
    public static boolean defer(TooltipItemComponent item, Drawer drawer) {
        LayerItems into = collecting;
        if (into == null) {
            return false;
        }
        // A head whose skin is still loading must also be drawn live so it updates once loaded.
        boolean needsLive = item.isAnimated() || isLoadingSkin(item.getItemStack());
        if (!needsLive) {
            return false;
        }
        var bounds = new Rect(item.getTotalX(), item.getTotalY(), ITEM_SIZE, ITEM_SIZE);
        // Only items wholly inside drawnHere are drawn inline. An item partly overlapping it is
        // still deferred.
        if (drawnHere != null && inside(drawnHere, bounds)) {
            return false;
        }
        into.entries.add(new Entry(bounds, drawer));
        return true;
    }

    public static boolean isAnimated(ItemStack stack) {
        var minecraft = Minecraft.getInstance();
        // Resolve the GUI model for the stack alone and ask whether it animates.
        minecraft.getItemModelResolver().updateForTopItem(
                PROBE, stack, ItemDisplayContext.GUI, minecraft.level, null, 0);
        boolean animated = PROBE.isAnimated();
        // Clearing means the probe holds no stack between calls.
        PROBE.clear();
        return animated;
    }

    /** Whether the stack has a profile whose skin lookup has not finished yet. */
    public static boolean isLoadingSkin(ItemStack stack) {
        var profile = stack.get(DataComponents.PROFILE);
        return profile != null
                && !Minecraft.getInstance().playerSkinRenderCache()
                .lookup(profile).isDone();
    }

    /**
     * Draws the collected live items — directly, or into the animated layer which is then blitted.
     *
     * @param x0  left edge of the blit region ({@code x1} non-inclusive)
     * @param gap area left out of the drawing and the blit, or null
     */
    public void extract(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, @Nullable Rect gap) {
        if (entries.isEmpty()) {
            return;
        }
        if (drawnLive()) {
            extractEntries(graphics, gap);
            return;
        }

        var layer = PageLayerCache.ANIMATED;
        int generation = layer.sync(graphics);
        long now = Util.getMillis();
        syncFrame(graphics, now);
        long interval = EnhancedStorageConfig.animatedItemRefreshRate.intervalMillis;
        // && binds tighter than ||, so only the age-based redraw can be postponed. A layer never
        // drawn, or one whose generation changed, is redrawn at once.
        if (!inLayer || generation != layerGeneration || now - layerDrawnAt >= interval
                && !postponeForTick(interval)) {
            postponed = false;
            var layerGraphics = layer.beginLayer(graphics, x0, y0, x1 - x0, y1 - y0);
            // The layer is drawn whole with no skip area. The gap is left out only when blitting,
            // so a moving gap needs no redraw.
            extractEntries(layerGraphics, null);
            layer.endLayer(layerGraphics);
            inLayer = true;
            layerGeneration = generation;
            layerDrawnAt = now;
        }
        // Start a new stratum before blitting the layer around the gap.
        graphics.nextStratum();
        layer.blitAround(graphics, x0, y0, x1, y1, gap);
    }

    /**
     * Postpones a due redraw to the next frame, at most once per redraw, and only when ticks ran
     * this frame and the previous frame took no more than a quarter of the interval.
     */
    private boolean postponeForTick(long interval) {
        // Integer division: with a 100 ms interval, the redraw is postponed only if the previous
        // frame took 25 ms or less.
        if (!postponed && tickThisFrame && lastFrameMillis <= interval / 4) {
            postponed = true;
            return true;
        }
        return false;
    }

    /**
     * Draws every collected entry outside {@code skip}, starting a new stratum every
     * {@link #ITEMS_PER_STRATUM} items.
     */
    private void extractEntries(GuiGraphicsExtractor graphics, @Nullable Rect skip) {
        // Starting at the limit makes the first drawn item open a new stratum.
        int inStratum = ITEMS_PER_STRATUM;
        for (var entry : entries) {
            if (skip != null && inside(skip, entry.bounds())) {
                continue;
            }
            // Example: 70 drawn entries start strata before entries 1, 33 and 65. Skipped entries
            // are not counted.
            if (inStratum++ == ITEMS_PER_STRATUM) {
                graphics.nextStratum();
                inStratum = 1;
            }
            entry.drawer().extract(graphics);
        }
    }
}

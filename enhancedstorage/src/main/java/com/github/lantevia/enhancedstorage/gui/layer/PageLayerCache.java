package com.github.lantevia.enhancedstorage.gui.layer;

import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.util.Util;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * Caches page drawing into an offscreen image the size of the window, which
 * is then blitted to the screen as textured quads, optionally around a hole.
 *
 * Two caches: {@link #PAGES} for page content and {@link #ANIMATED} for
 * animated items.
 */
public final class PageLayerCache {
    /**
     * Mouse position far off-screen, so extraction records no hover
     * highlight.
     */
    public static final int OFFSCREEN_MOUSE = -9999;

    public static final PageLayerCache PAGES = new PageLayerCache("Enhanced Storage page layer");
    public static final PageLayerCache ANIMATED = new PageLayerCache("Enhanced Storage animated item layer");

    /**
     * Releases a layer that has not been synced for this long, measured with
     * Util.getMillis.
     */
    private static final long RELEASE_AFTER_IDLE_MS = 10_000L;

    /** Rendered in this order. */
    private static final List<PageLayerCache> ALL = List.of(PAGES, ANIMATED);

    /**
     * Shared by both caches; set only while one layer renderer's render and endFrame run, and
     * reset even if they throw.
     */
    private static boolean rendering;

    private final String name;
    private final GuiRenderState state = new GuiRenderState();
    /**
     * Scissor rectangles of layers begun since the last render, in gui units; their pixels are
     * cleared in the target before the next render.
     */
    private final List<ScreenRectangle> dirty = new ArrayList<>();

    private @Nullable GuiRenderer renderer;
    private @Nullable RenderTarget target;
    /**
     * Bumped when the target is created, resized or released, and when pending records are dropped
     * for a different extractor; callers compare it to decide whether the image still holds their
     * drawing.
     */
    private int generation;

    /**
     * Non-null means records sit in state waiting to be rendered into the target.
     */
    private @Nullable GuiGraphicsExtractor pendingExtractor;
    private int animatedItems;
    /**
     * Util.getMillis at the last sync of this layer.
     */
    private long lastUsed;

    private PageLayerCache(String name) {
        this.name = name;
    }

    /**
     * True while a layer renderer is rendering.
     */
    public static boolean isRendering() {
        return rendering;
    }

    /**
     * The target a layer renderer draws into, null for any other renderer.
     */
    public static @Nullable RenderTarget targetFor(GuiRenderer guiRenderer) {
        for (PageLayerCache cache : ALL) {
            if (guiRenderer == cache.renderer) return cache.target;
        }
        return null;
    }

    /**
     * True for a renderer owned by one of the layer caches.
     */
    public static boolean isLayerRenderer(GuiRenderer guiRenderer) {
        for (PageLayerCache cache : ALL) {
            if (guiRenderer == cache.renderer) return true;
        }
        return false;
    }

    /**
     * Renders every pending layer. See {@link #render}.
     */
    public static void renderPending(GuiRenderState screenState, Function<GuiRenderState, GuiRenderer> factory) {
        for (PageLayerCache cache : ALL) {
            cache.render(screenState, factory);
        }
    }

    /**
     * Depth value the dirty regions are cleared to.
     */
    private static double clearDepth() {
        return 0.0;
    }

    /**
     * Marks this layer used, makes sure the target matches the window, and
     * discards records pending from a different extractor.
     *
     * @return the current generation, which changes whenever the image is lost
     */
    public int sync(GuiGraphicsExtractor main) {
        lastUsed = Util.getMillis();
        ensureTarget();
        // Records begun on another extractor cannot be rendered here; they are dropped, and the
        // generation bump makes keyed callers redraw.
        if (pendingExtractor != null && pendingExtractor != main) {
            discardPending();
            generation++;
        }
        return generation;
    }

    /**
     * Starts a layer. Everything extracted on the returned extractor lands
     * in this cache's state, clipped to the given area, until {@link #endLayer}.
     */
    public GuiGraphicsExtractor beginLayer(GuiGraphicsExtractor main, int x, int y, int width, int height) {
        pendingExtractor = main;
        // Records go into this cache's own state, not the main one; the offscreen mouse keeps
        // hover highlights out of the image.
        GuiGraphicsExtractor layer = new GuiGraphicsExtractor(Minecraft.getInstance(), state, OFFSCREEN_MOUSE, OFFSCREEN_MOUSE);
        // Same pose as main, so the layer records at the positions blit later maps back through.
        layer.pose().set(main.pose());
        layer.enableScissor(x, y, x + width, y + height);
        // The layer's clip area is cleared before the layer renders.
        dirty.add(layer.scissorStack.peek());
        return layer;
    }

    /**
     * Closes all scissors of the layer and counts its animated items.
     *
     * @return true when the layer holds more animated items than were
     * recorded before
     */
    public boolean endLayer(GuiGraphicsExtractor layer) {
        // Pops every scissor, including any the caller left open, so none carries over on the
        // shared state.
        while (layer.scissorStack.peek() != null) {
            layer.disableScissor();
        }
        int before = animatedItems;
        int[] count = {0};
        // Counts every item in the pending state, not only this layer's; true only on growth, e.g.
        // 2 before and 3 now.
        state.forEachItem(item -> {
            if (item.itemStackRenderState().isAnimated()) count[0]++;
        });
        animatedItems = count[0];
        return animatedItems > before;
    }

    /**
     * Blits the layer over the given area, leaving out the hole if there is one.
     */
    public void blitAround(GuiGraphicsExtractor main, int x0, int y0, int x1, int y1, @Nullable Rect hole) {
        if (hole == null) {
            blit(main, x0, y0, x1, y1);
            return;
        }
        // Clamping to the area means a hole entirely outside collapses onto an edge and the strips
        // below cover the area once.
        int holeX0 = Math.clamp(hole.x(), x0, x1);
        int holeX1 = Math.clamp(hole.right(), x0, x1);
        int holeY0 = Math.clamp(hole.y(), y0, y1);
        int holeY1 = Math.clamp(hole.bottom(), y0, y1);
        // Top and bottom strips span the full width, side strips only the hole's height, so no
        // pixel is blitted twice. Area 0..100 with hole 40..60 gives 0..40, 60..100, then 0..40
        // and 60..100 across rows 40..60.
        blitPart(main, x0, y0, x1, holeY0);
        blitPart(main, x0, holeY1, x1, y1);
        blitPart(main, x0, holeY0, holeX0, holeY1);
        blitPart(main, holeX1, holeY0, x1, holeY1);
    }

    private void blitPart(GuiGraphicsExtractor main, int x0, int y0, int x1, int y1) {
        if (x1 > x0 && y1 > y0) blit(main, x0, y0, x1, y1);
    }

    /**
     * Blits this layer into the given area, mapping gui coordinates through
     * the pose and gui scale to texture coordinates.
     */
    public void blit(GuiGraphicsExtractor main, int x0, int y0, int x1, int y1) {
        RenderTarget layer = target;
        // No target while the window has zero size or after release; nothing is drawn.
        if (layer == null) return;
        int scale = Minecraft.getInstance().getWindow().getGuiScale();
        Vector2f from = main.pose().transformPosition(x0, y0, new Vector2f());
        Vector2f to = main.pose().transformPosition(x1, y1, new Vector2f());
        // Gui position times gui scale gives window pixels, divided by target width: x 50, scale
        // 2, width 800 gives u 0.125.
        float u0 = from.x * scale / layer.width;
        float u1 = to.x * scale / layer.width;
        // V is flipped: the target texture is stored bottom-up.
        float v0 = 1.0f - from.y * scale / layer.height;
        float v1 = 1.0f - to.y * scale / layer.height;
        // Colour -1 is 0xFFFFFFFF. The main scissor keeps the blit clipped like other main
        // elements.
        main.guiRenderState.addGuiElement(new BlitRenderState(
            RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA,
            TextureSetup.singleTexture(layer.getColorTextureView(),
                RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST)),
            new Matrix3x2f(main.pose()),
            x0, y0, x1, y1, u0, u1, v0, v1, -1, main.scissorStack.peek()));
    }

    private void render(GuiRenderState screenState, Function<GuiRenderState, GuiRenderer> factory) {
        if (pendingExtractor == null) {
            // Nothing pending: free resources once the layer has been idle long enough.
            if (renderer != null || target != null) {
                // Releases after 10 s without a sync.
                if (Util.getMillis() - lastUsed > RELEASE_AFTER_IDLE_MS) {
                    release();
                }
            }
            return;
        }
        // Records belong to another screen state; they stay pending for the call that renders that
        // state.
        if (pendingExtractor.guiRenderState != screenState) return;
        RenderTarget layer = target;
        if (layer == null) {
            // Without a target the records can never be drawn, so they are dropped.
            discardPending();
            return;
        }
        // Created once over this cache's state and reused until release.
        if (renderer == null) renderer = factory.apply(state);
        // Only dirty regions are cleared; the rest of the image keeps its earlier pixels.
        clearDirty(layer);
        pendingExtractor = null;
        animatedItems = 0;

        rendering = true;
        try {
            renderer.render();
            renderer.endFrame();
        } finally {
            rendering = false;
        }
        // Restore item lighting after rendering the layer.
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D);
    }

    private void clearDirty(RenderTarget layer) {
        int scale = Minecraft.getInstance().getWindow().getGuiScale();
        for (ScreenRectangle rect : dirty) {
            // Widening to long keeps the product from overflowing before the clamp to target size;
            // left 10 at scale 3 gives pixel 30.
            int x0 = Math.clamp((long) rect.left() * scale, 0, layer.width);
            int x1 = Math.clamp((long) rect.right() * scale, 0, layer.width);
            // Texture rows count from the bottom, gui rows from the top.
            int y0 = Math.clamp((long) rect.top() * scale, 0, layer.height);
            int y1 = Math.clamp((long) rect.bottom() * scale, 0, layer.height);
            if (x1 > x0 && y1 > y0) {
                // The clear's y counts from the bottom: height 600 and rows 30..90 clear from y
                // 510, 60 rows high.
                RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(layer.getColorTexture(), GuiRenderer.CLEAR_COLOR, layer.getDepthTexture(), clearDepth(), x0, layer.height - y1, x1 - x0, y1 - y0, 0);
            }
        }
        dirty.clear();
    }

    private void ensureTarget() {
        Window window = Minecraft.getInstance().getWindow();
        int width = window.getWidth();
        int height = window.getHeight();
        // A zero-size window keeps the existing target unchanged.
        if (width <= 0 || height <= 0) return;
        if (target == null) {
            target = new TextureTarget(name, width, height, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
            generation++;
        } else if (target.width != width || target.height != height) {
            target.resize(width, height);
            generation++;
        }
    }

    private void discardPending() {
        // Keeps the target and renderer; only the pending records go.
        state.reset();
        dirty.clear();
        pendingExtractor = null;
        animatedItems = 0;
    }

    /**
     * Frees the renderer and the image and drops pending records.
     */
    private void release() {
        if (renderer != null) renderer.close();
        if (target != null) target.destroyBuffers();
        renderer = null;
        target = null;
        pendingExtractor = null;
        animatedItems = 0;
        state.reset();
        dirty.clear();
        // Any key holding the old generation now misses and redraws.
        generation++;
    }
}

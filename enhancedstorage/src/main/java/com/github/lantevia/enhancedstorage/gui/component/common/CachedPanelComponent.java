/*
 * Caches a sprite panel and everything drawn inside it as an off-screen layer, so the children are
 * not redrawn every frame. When `enabled` returns false it falls back to plain `SpriteComponent`
 * rendering. Otherwise it builds a `LayerKey` from the cache's sync generation, a snapshot of the
 * child list, the absolute bounds and the current pose. It repaints into a layer from
 * `PageLayerCache.PAGES` only when `layerRefresh.needsRedraw` asks for it, then blits that layer
 * and re-extracts the collected items. Tooltips of `TooltipItemComponent` children are handled
 * outside the cache, so they follow the live mouse.
 */
package com.github.lantevia.enhancedstorage.gui.component.common;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.gui.component.sprite.SpriteComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.TooltipItemComponent;
import com.github.lantevia.enhancedstorage.gui.layer.LayerItems;
import com.github.lantevia.enhancedstorage.gui.layer.LayerRefresh;
import com.github.lantevia.enhancedstorage.gui.layer.PageLayerCache;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

public class CachedPanelComponent extends SpriteComponent {
    /**
     * Read every frame, so caching can be switched on or off without rebuilding the component.
     */
    private final BooleanSupplier enabled;
    private final LayerRefresh layerRefresh = new LayerRefresh();
    /**
     * Items gathered during the last layer pass, reused on every frame until the next redraw
     * replaces them.
     */
    private LayerItems layerItems = LayerItems.NONE;

    public CachedPanelComponent(int x, int y, int width, int height, Identifier sprite, BooleanSupplier enabled) {
        super(x, y, width, height, sprite);
        this.enabled = enabled;
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, int pageWidth, int pageHeight) {
        if (!enabled.getAsBoolean()) {
            super.extractRenderStateBase(g, mouseX, mouseY, partialTick, pageWidth, pageHeight);
            return;
        }
        int x = getTotalX();
        int y = getTotalY();
        PageLayerCache cache = PageLayerCache.PAGES;
        // `List.copyOf` and the new `Matrix3x2f` freeze the current children and pose, so later
        // changes to either produce an unequal key instead of silently changing the stored one.
        LayerKey key = new LayerKey(cache.sync(g), List.copyOf(getComponents()), x, y, getWidth(), getHeight(), new Matrix3x2f(g.pose()));
        if (layerRefresh.needsRedraw(key)) {
            GuiGraphicsExtractor layer = cache.beginLayer(g, x, y, getWidth(), getHeight());
            layer.nextStratum();
            // The mouse is placed far off-screen during the cached pass so no child bakes a hover
            // state into an image that is reused whatever the mouse does.
            int offscreen = -9999;
            layerItems = LayerItems.collect(null, () -> super.extractRenderStateBase(layer, offscreen, offscreen, partialTick, pageWidth, pageHeight));
            layerRefresh.drawn(key, cache.endLayer(layer));
        }
        cache.blit(g, x, y, x + getWidth(), y + getHeight());
        layerItems.extract(g, x, y, x + getWidth(), y + getHeight(), null);

        // Half-open bounds test against the absolute position: a panel at x=10, width 20 accepts
        // mouseX 10 to 29.
        if (mouseX >= x && mouseX < x + getWidth() && mouseY >= y && mouseY < y + getHeight()) {
            for (IComponent child : getComponents()) {
                if (child instanceof TooltipItemComponent overlay) {
                    overlay.extractTooltip(g, mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Compared by record equality, so any change in generation, children, bounds or pose counts as
     * a different key.
     */
    private record LayerKey(int generation, List<IComponent> children, int x, int y, int width, int height, Matrix3x2f pose) {
    }
}

// Stand-in for the GPU API's texture: instead of pixels it keeps the GUI elements drawn into it.
package com.mojang.renderpearl.api.textures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

public final class GpuTexture {
    private final String label;
    private int width;
    private int height;
    private final List<GuiElementRenderState> contents = new ArrayList<>();

    public GpuTexture(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    /** What was drawn into this texture and not cleared since, in GUI coordinates. */
    public List<GuiElementRenderState> contents() {
        return contents;
    }

    /** Keeps the elements that leave a mark: one cut away entirely by its scissor draws nothing. */
    public void draw(List<GuiElementRenderState> elements) {
        for (GuiElementRenderState element : elements) {
            if (element.visibleBounds() != null) {
                contents.add(element);
            }
        }
    }

    /** Drops everything: a full clear, or new storage after a resize. */
    public void reset(int width, int height) {
        this.width = width;
        this.height = height;
        contents.clear();
    }

    /**
     * Clears a pixel region (y counted from the bottom, as textures store rows): every element
     * whose visible part reaches into it is gone, as its pixels there are.
     */
    public void clearRegion(int guiScale, int x, int y, int regionWidth, int regionHeight) {
        int left = x;
        int right = x + regionWidth;
        int bottom = height - y;
        int top = bottom - regionHeight;
        contents.removeIf(element -> {
            // In pixels, cut to the texture as the drawing would be.
            ScreenRectangle shown = element.visibleBounds();
            return Math.max(0, shown.left() * guiScale) < right && Math.min(width, shown.right() * guiScale) > left
                    && Math.max(0, shown.top() * guiScale) < bottom && Math.min(height, shown.bottom() * guiScale) > top;
        });
    }
}

// Stand-in for Blaze3D's render target: colour and depth textures that record GUI elements, no pixels.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

public class RenderTarget {
    public int width;
    public int height;
    private final GpuTexture colorTexture;
    private final GpuTextureView colorTextureView;
    private final GpuTexture depthTexture;

    /** The formats only matter for pixels, which a recording has none of. */
    protected RenderTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        this.width = width;
        this.height = height;
        this.colorTexture = new GpuTexture(label + " / Color", width, height);
        this.colorTextureView = new GpuTextureView(colorTexture);
        this.depthTexture = new GpuTexture(label + " / Depth", width, height);
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    /** New storage of the given size; whatever was drawn is lost. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        destroyBuffers();
    }

    public void destroyBuffers() {
        colorTexture.reset(width, height);
        depthTexture.reset(width, height);
    }

    /** Clears the whole target, as the game does before each frame. */
    public void clear() {
        colorTexture.reset(width, height);
    }

    /**
     * The elements that show on this target within the given GUI area: each element is cut by its
     * scissor and by the area, and a blit of another target's texture is replaced by that
     * target's elements inside the blitted area.
     */
    public List<GuiElementRenderState> visibleElements(ScreenRectangle area) {
        List<GuiElementRenderState> out = new ArrayList<>();
        collect(colorTexture.contents(), area, out, new IdentityHashMap<>());
        return out;
    }

    private static void collect(List<GuiElementRenderState> from, ScreenRectangle area,
                                List<GuiElementRenderState> out, Map<GuiElementRenderState, Boolean> seen) {
        for (GuiElementRenderState element : from) {
            ScreenRectangle shown = element.visibleBounds();
            ScreenRectangle inArea = shown == null ? null : shown.intersection(area);
            if (inArea == null) continue;
            if (element instanceof BlitRenderState blit) {
                collect(blit.textureSetup().texture0().texture().contents(), inArea, out, seen);
            } else if (seen.put(element, Boolean.TRUE) == null) {
                out.add(element);
            }
        }
    }
}

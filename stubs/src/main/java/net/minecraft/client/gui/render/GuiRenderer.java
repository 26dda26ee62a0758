// Stand-in for Minecraft's GUI renderer: "draws" a render state by handing its elements to a render target.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

public class GuiRenderer implements AutoCloseable {
    /** Colour a cleared target holds: transparent black. */
    public static final int CLEAR_COLOR = 0;

    private final GuiRenderState renderState;
    private final FeatureRenderDispatcher featureRenderDispatcher;
    private final GuiItemAtlas itemAtlas = new GuiItemAtlas();

    public GuiRenderer(GuiRenderState renderState, FeatureRenderDispatcher featureRenderDispatcher,
                       List<?> pictureInPictureRenderers) {
        this.renderState = renderState;
        this.featureRenderDispatcher = featureRenderDispatcher;
    }

    /** Prepares the recorded items in the atlas, then draws the state into the target. */
    public void render() {
        List<GuiItemRenderState> items = new ArrayList<>();
        renderState.forEachItem(items::add);
        if (itemAtlas.tryPrepareFor(items.size())) {
            for (GuiItemRenderState item : items) {
                itemAtlas.getOrUpdate(item);
            }
        }
        draw();
    }

    private void draw() {
        RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        target.getColorTexture().draw(renderState.elements());
    }

    /** Frees the atlas slots that last one frame and empties the state for the next one. */
    public void endFrame() {
        itemAtlas.endFrame();
        renderState.reset();
    }

    public GuiItemAtlas itemAtlas() {
        return itemAtlas;
    }

    @Override
    public void close() {
        itemAtlas.close();
    }
}

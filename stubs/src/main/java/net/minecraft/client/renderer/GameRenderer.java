// Stand-in for Minecraft's game renderer: the main render target and one GUI frame, recorded, not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;
import com.mojang.renderpearl.api.GpuFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;
    private final Lighting lighting = new Lighting();
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer;

    public GameRenderer(Minecraft minecraft, Window window) {
        this.minecraft = minecraft;
        this.mainRenderTarget = new TextureTarget("Main", window.getWidth(), window.getHeight(),
                GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        this.guiRenderer = new GuiRenderer(guiRenderState, new FeatureRenderDispatcher(), List.of());
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Lighting lighting() {
        return lighting;
    }

    public GuiRenderer guiRenderer() {
        return guiRenderer;
    }

    /**
     * One GUI frame: the open screen records into a fresh extractor, deferred tooltips last, then
     * the GUI renderer draws the record into the cleared main target.
     *
     * @return what shows on the screen, layers resolved, in draw order
     */
    public List<GuiElementRenderState> render(int mouseX, int mouseY, float partialTick) {
        Window window = minecraft.getWindow();
        mainRenderTarget.clear();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft, guiRenderState, mouseX, mouseY);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        graphics.extractDeferredElements();
        guiRenderer.render();
        guiRenderer.endFrame();
        return mainRenderTarget.visibleElements(
                new ScreenRectangle(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight()));
    }
}

/*
 * Turns a `Painter` callback into a component of the given size at the origin. The base render
 * pass hands the graphics and mouse position straight to the painter, and the normal render step
 * does nothing, so everything drawn comes from the callback.
 */
package com.github.lantevia.enhancedstorage.gui.component.common;

import com.daqem.uilib.gui.component.AbstractComponent;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.NonNull;

public class PaintLayerComponent extends AbstractComponent {
    private final Painter painter;

    public PaintLayerComponent(int width, int height, Painter painter) {
        super(0, 0, width, height);
        this.painter = painter;
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, int pageWidth, int pageHeight) {
        this.painter.paint(g, mouseX, mouseY);
    }

    /**
     * Left empty so this component adds nothing beyond what the painter draws.
     */
    public void extractRenderState(@NonNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, int pageWidth, int pageHeight) {
    }

    @FunctionalInterface
    public interface Painter {
        void paint(GuiGraphicsExtractor g, int mouseX, int mouseY);
    }
}

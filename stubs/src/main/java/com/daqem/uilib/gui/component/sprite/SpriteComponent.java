// Stand-in for uilib's SpriteComponent: draws a GUI sprite, by id, over the component's bounds.
package com.daqem.uilib.gui.component.sprite;

import com.daqem.uilib.gui.component.AbstractComponent;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class SpriteComponent extends AbstractComponent {
    private final Identifier sprite;

    public SpriteComponent(int x, int y, int width, int height, Identifier sprite) {
        super(x, y, width, height);
        this.sprite = sprite;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getTotalX(), getTotalY(), getWidth(), getHeight());
    }
}

// Stand-in for uilib's TextComponent: one line of text in a colour, with or without shadow.
package com.daqem.uilib.gui.component.text;

import com.daqem.uilib.gui.component.AbstractComponent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TextComponent extends AbstractComponent {
    private Component text;
    private final int color;
    private boolean drawShadow = true;

    public TextComponent(int x, int y, Component text, int color) {
        super(x, y, font().width(text), font().lineHeight);
        this.text = text;
        this.color = color;
    }

    protected static Font font() {
        return Minecraft.getInstance().font;
    }

    public Component getText() {
        return text;
    }

    /** The width follows the new text. */
    public void setText(Component text) {
        this.text = text;
        setWidth(font().width(text));
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawShadow() {
        return drawShadow;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        graphics.text(font(), text, getTotalX(), getTotalY(), color, drawShadow);
    }
}

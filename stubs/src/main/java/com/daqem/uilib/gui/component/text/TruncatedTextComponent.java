// Stand-in for uilib's TruncatedTextComponent: text cut to a maximum width with "...", full text as hover tooltip.
package com.daqem.uilib.gui.component.text;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TruncatedTextComponent extends TextComponent {
    private static final String ELLIPSIS = "...";

    private int maxWidth;

    public TruncatedTextComponent(int x, int y, int maxWidth, Component text, int color) {
        super(x, y, text, color);
        setMaxWidth(maxWidth);
    }

    /** The component is as wide as the drawn text: the full text, or at most maxWidth. */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        setWidth(Math.max(0, Math.min(font().width(getText()), maxWidth)));
    }

    @Override
    public void setText(Component text) {
        super.setText(text);
        setMaxWidth(maxWidth);
    }

    public boolean isTruncated() {
        return font().width(getText()) > maxWidth;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        if (!isTruncated()) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick, parentWidth, parentHeight);
            return;
        }
        Font font = font();
        String full = getText().getString();
        // The longest prefix that still fits together with the ellipsis; nothing is drawn when
        // not even the ellipsis fits.
        int end = full.length();
        while (end > 0 && font.width(full.substring(0, end) + ELLIPSIS) > maxWidth) {
            end--;
        }
        if (font.width(full.substring(0, end) + ELLIPSIS) <= maxWidth) {
            graphics.text(font, Component.literal(full.substring(0, end) + ELLIPSIS), getTotalX(), getTotalY(), getColor(), isDrawShadow());
        }
        boolean hovered = mouseX >= getTotalX() && mouseX < getTotalX() + getWidth()
                && mouseY >= getTotalY() && mouseY < getTotalY() + getHeight();
        if (hovered && graphics.containsPointInScissor(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(font, getText(), mouseX, mouseY);
        }
    }
}

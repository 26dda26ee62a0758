/*
 * Draws a checklist row button: the card sprite background, an outlined box near the left that is
 * filled when checked, a label after the box, and a detail text aligned to the right. `checked` is
 * fixed at construction, and a press only runs the supplied handler, so showing a new state needs
 * a new widget. `contentWidth` gives the width this layout needs, which `PopupComponent.checklist`
 * uses to size its cells. Inactive rows draw the sprite at half alpha and the texts in dimmed
 * colours.
 */
package com.github.lantevia.enhancedstorage.gui.component.common;

import com.daqem.uilib.gui.widget.ButtonWidget;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.jspecify.annotations.NonNull;

public class ToggleRowWidget extends ButtonWidget {
    private static final int INSET = 5;
    private static final int BOX = 9;
    private static final int BOX_GAP = 4;
    private static final int DETAIL_GAP = 8;

    private final Component label;
    private final Component detail;
    private final boolean checked;

    public ToggleRowWidget(int x, int y, int width, int height, String label, String detail, boolean checked, Button.OnPress onPress) {
        super(x, y, width, height, Component.literal(label), onPress);
        this.label = Component.literal(label);
        this.detail = Component.literal(detail);
        this.checked = checked;
    }

    /**
     * Mirrors the layout in `extractContents`: 5 + 9 + 4 + label + 8 + detail + 5, so 31 pixels
     * plus the two text widths.
     */
    public static int contentWidth(Font font, String label, String detail) {
        return INSET + BOX + BOX_GAP + font.width(label) + DETAIL_GAP + font.width(detail) + INSET;
    }

    /**
     * Four 1-pixel strips. The side strips skip the corner pixels already covered by the top and
     * bottom, so no pixel is blended twice with a translucent colour.
     */
    private static void drawOutline(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + 1, color);
        g.fill(x, y + size - 1, x + size, y + size, color);
        g.fill(x, y + 1, x + 1, y + size - 1, color);
        g.fill(x + size - 1, y + 1, x + size, y + size - 1, color);
    }

    /**
     * Keeps the RGB and sets alpha to 0x80.
     */
    private static int dim(int color) {
        return color & 0xFFFFFF | 0x80000000;
    }

    protected void extractContents(@NonNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.active && this.isHoveredOrFocused();
        // Checked beats hover, and hover counts only while the row is active.
        Identifier sprite = this.checked ? OverlayStyle.Sprite.PAGE_CARD_ACTIVE.id() : hovered ? OverlayStyle.Sprite.PAGE_CARD_HOVER.id() : OverlayStyle.Sprite.PAGE_CARD_IDLE.id();
        float spriteAlpha = this.active ? this.alpha : this.alpha * 0.5F;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, this.getX(), this.getY(), this.getWidth(), this.getHeight(), ARGB.white(spriteAlpha));
        var font = Minecraft.getInstance().font;
        int labelColor = this.active ? OverlayStyle.titleColor() : dim(OverlayStyle.secondaryTextColor());
        int detailColor = this.active ? OverlayStyle.secondaryTextColor() : labelColor;
        boolean shadow = OverlayStyle.titleShadow();
        int boxX = this.getX() + INSET;
        // Centres the box vertically: in a 20-high row, (20 - 9) / 2 = 5.
        int boxY = this.getY() + (this.getHeight() - BOX) / 2;
        drawOutline(g, boxX, boxY, BOX, labelColor);
        if (this.checked) {
            // The check mark is the box inset by 2 on each side, a 5x5 square.
            g.fill(boxX + 2, boxY + 2, boxX + BOX - 2, boxY + BOX - 2, labelColor);
        }
        // Vertically centres the text and shifts it down one pixel.
        int textY = this.getY() + (this.getHeight() - font.lineHeight) / 2 + 1;
        g.text(font, this.label, boxX + BOX + BOX_GAP, textY, labelColor, shadow);
        // Right-aligned so the detail text ends `INSET` pixels before the row's right edge.
        g.text(font, this.detail, this.getX() + this.getWidth() - INSET - font.width(this.detail), textY, detailColor, shadow);
    }
}

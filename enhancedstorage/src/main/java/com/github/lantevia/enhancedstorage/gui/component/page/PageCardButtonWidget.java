/*
 * Draws a button whose background is picked each frame from a supplied sprite set by its active
 * and hovered-or-focused state, with the message centred over it in the overlay's title colour and
 * shadow.
 */
package com.github.lantevia.enhancedstorage.gui.component.page;

import com.daqem.uilib.gui.widget.ButtonWidget;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;

/**
 * Button drawn with the page card sprites and a centred label. The sprites are asked for on every
 * draw, so a theme change shows at once.
 */
public class PageCardButtonWidget extends ButtonWidget {
    private final Supplier<WidgetSprites> sprites;

    public PageCardButtonWidget(int x, int y, int width, int height, Component message, Supplier<WidgetSprites> sprites,
                                Button.OnPress onPress) {
        super(x, y, width, height, message, onPress);
        this.sprites = sprites;
    }

    protected void extractContents(@NonNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The sprite set chooses between its enabled and disabled sprites by the active flag,
        // taking the focused variant when the button is hovered or focused.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprites.get().get(this.active, this.isHoveredOrFocused()),
                getX(), getY(), getWidth(), getHeight());
        Font font = Minecraft.getInstance().font;
        // Integer division centres the label, and the +1 drops it one pixel: in a 100 by 20
        // button, a 40 px wide label with a 9 px line height starts at x + 30 and y + 6.
        g.text(font, getMessage(), getX() + (getWidth() - font.width(getMessage())) / 2,
                getY() + (getHeight() - font.lineHeight) / 2 + 1, OverlayStyle.titleColor(), OverlayStyle.titleShadow());
    }
}

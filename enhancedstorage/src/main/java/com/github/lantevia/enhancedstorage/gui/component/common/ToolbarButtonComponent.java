/*
 * Builds a square toolbar button from a card sprite background and an icon child, either a sprite
 * or an item stack, centred in it. When the mouse is over the button, it queues a tooltip made of
 * the supplied lines for the next frame. `title` and `hint` build coloured, non-italic tooltip
 * lines. The button draws nothing itself: its own render step is empty, and the base pass renders
 * its children before checking for hover.
 */
package com.github.lantevia.enhancedstorage.gui.component.common;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.gui.component.AbstractComponent;
import com.daqem.uilib.gui.component.sprite.SpriteComponent;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.gui.component.page.TooltipItemComponent;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ToolbarButtonComponent extends AbstractComponent {
    private static final int ICON_SIZE = 16;
    /**
     * RGB text colours for `title` and `hint` lines.
     */
    private static final int TITLE_COLOR = 0x55FF55;
    private static final int HINT_COLOR = 0xFFAA00;

    private final List<Component> tooltip;

    private ToolbarButtonComponent(int x, int y, int size, IComponent icon, List<Component> tooltip) {
        super(x, y, size, size);
        this.tooltip = tooltip;
        // The background child is added before the icon child.
        addComponent(new SpriteComponent(0, 0, size, size, OverlayStyle.Sprite.PAGE_CARD_IDLE.id()));
        addComponent(icon);
    }

    public static ToolbarButtonComponent icon(int x, int y, int size, Identifier sprite, List<Component> tooltip) {
        // Centres the 16-pixel icon: a size of 20 gives an inset of 2.
        int inset = (size - ICON_SIZE) / 2;
        return new ToolbarButtonComponent(x, y, size, new SpriteComponent(inset, inset, ICON_SIZE, ICON_SIZE, sprite), tooltip);
    }

    public static ToolbarButtonComponent item(int x, int y, int size, ItemStack stack, List<Component> tooltip) {
        int inset = (size - ICON_SIZE) / 2;
        TooltipItemComponent item = new TooltipItemComponent(inset, inset, stack, false);
        // The item's own tooltip is turned off so hovering shows only the button's tooltip lines.
        item.setTooltipEnabled(false);
        return new ToolbarButtonComponent(x, y, size, item, tooltip);
    }

    public static Component title(String text) {
        return line(text, TITLE_COLOR);
    }

    public static Component hint(String text) {
        return line(text, HINT_COLOR);
    }

    private static Component line(String text, int color) {
        return Component.literal(text).withStyle(style -> style.withColor(color).withItalic(false));
    }

    /**
     * Left empty because all the drawing comes from the child components.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, int pageWidth, int pageHeight) {
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, int pageWidth, int pageHeight) {
        super.extractRenderStateBase(g, mouseX, mouseY, partialTick, pageWidth, pageHeight);
        // Half-open test against the absolute position, the same way `CachedPanelComponent` tests
        // its bounds.
        boolean hovered = mouseX >= getTotalX() && mouseX < getTotalX() + getWidth()
                && mouseY >= getTotalY() && mouseY < getTotalY() + getHeight();
        // An empty tooltip list means the button shows no tooltip.
        if (hovered && !this.tooltip.isEmpty()) {
            g.setTooltipForNextFrame(Minecraft.getInstance().font, this.tooltip, Optional.empty(), mouseX, mouseY);
        }
    }
}

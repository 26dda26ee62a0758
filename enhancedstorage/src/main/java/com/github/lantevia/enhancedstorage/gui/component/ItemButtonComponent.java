/*
 * Builds a fixed-size button that shows an item icon centred over a themed background sprite.
 * While the pointer is over it, it shows a three-line tooltip about the toolkits. The background
 * theme is read once, when the button is constructed.
 */
package com.github.lantevia.enhancedstorage.gui.component;

import com.daqem.uilib.gui.component.AbstractComponent;
import com.daqem.uilib.gui.component.sprite.SpriteComponent;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.gui.component.page.TooltipItemComponent;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ItemButtonComponent extends AbstractComponent {
    public ItemButtonComponent(int x, int y, int width, int height, ItemStack stack) {
        super(x, y, width, height);

        // The sprite sits at the button's own origin and covers all of it, so it spans the full
        // clickable area.
        SpriteComponent background = new SpriteComponent(0, 0, width, height, getIdleTexture());
        addComponent(background);

        // A 16-pixel item icon is centred with integer division, so an odd gap rounds down: a
        // width of 25 gives itemX = 4.
        int itemX = (width - 16) / 2;
        int itemY = (height - 16) / 2;
        TooltipItemComponent item = new TooltipItemComponent(itemX, itemY, stack, false);
        // The item's own tooltip is turned off so only the button's tooltip appears.
        item.setTooltipEnabled(false);
        addComponent(item);
    }

    private static Identifier getIdleTexture() {
        // The default branch covers the light theme and any other config value.
        return switch (EnhancedStorageConfig.backgroundType) {
            case TRANSPARENT -> Identifier.fromNamespaceAndPath("enhanced_storage", "transparent/page_card_idle_trans");
            case DARK -> Identifier.fromNamespaceAndPath("enhanced_storage", "dark/page_card_idle_dark");
            default -> Identifier.fromNamespaceAndPath("enhanced_storage", "light/page_card_idle");
        };
    }

    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        // Drawing is left to the child components.
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        super.extractRenderStateBase(guiGraphics, mouseX, mouseY, partialTick, parentWidth, parentHeight);
        // The bounds are half-open and use absolute coordinates: with totalX 100 and width 24, x
        // values 100 to 123 count as hovered.
        boolean hovered = mouseX >= getTotalX() && mouseX < getTotalX() + getWidth()
                && mouseY >= getTotalY() && mouseY < getTotalY() + getHeight();
        if (hovered) {
            // The tooltip is set again each frame while hovered, and the empty Optional means no
            // tooltip image.
            guiGraphics.setTooltipForNextFrame(Minecraft.getInstance().font, List.of(
                    Component.literal("Open Toolkits").withStyle((s) -> s.withColor(0x55FF55).withItalic(false)),
                    Component.literal("Left-click: Farming Toolkit").withStyle((s) -> s.withColor(0xFFAA00).withItalic(false)),
                    Component.literal("Right-click: Hunting Toolkit").withStyle((s) -> s.withColor(0xFFAA00).withItalic(false))
            ), Optional.empty(), mouseX, mouseY);
        }
    }

}

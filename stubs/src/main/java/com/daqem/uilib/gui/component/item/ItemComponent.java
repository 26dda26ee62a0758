// Stand-in for uilib's ItemComponent: draws a 16x16 item icon, with its decorations (the count) when decorated.
package com.daqem.uilib.gui.component.item;

import com.daqem.uilib.gui.component.AbstractComponent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

public class ItemComponent extends AbstractComponent {
    private static final int SIZE = 16;

    private final ItemStack itemStack;
    private final boolean decorated;

    public ItemComponent(int x, int y, ItemStack itemStack, boolean decorated) {
        super(x, y, SIZE, SIZE);
        this.itemStack = itemStack;
        this.decorated = decorated;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        graphics.item(itemStack, getTotalX(), getTotalY());
        if (decorated) {
            graphics.itemDecorations(Minecraft.getInstance().font, itemStack, getTotalX(), getTotalY());
        }
    }
}

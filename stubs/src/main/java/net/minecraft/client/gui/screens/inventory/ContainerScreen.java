// Stand-in for Minecraft's chest screen: a 9-wide chest of 1-6 rows above the player inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("container/generic_54");

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 17 px of title bar, 18 per chest row, 97 for the player inventory below.
        this.imageHeight = 114 + menu.getRowCount() * 18;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, imageWidth, imageHeight);
    }
}

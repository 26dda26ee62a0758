// Stand-in for uilib's AbstractContainerScreen: a Minecraft container screen that also draws uilib components and widgets.
package com.daqem.uilib.gui;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.screen.IScreen;
import com.daqem.uilib.api.widget.IWidget;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Components and widgets join the screen's own renderables: drawn in the order they were added,
 * after the background and beneath the slots, and dropped when the screen is initialised or
 * rebuilt. Widgets get input before the slots.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu>
        extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<T> implements IScreen {
    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /** Drawn with the screen's size as its parent size. */
    @Override
    public void addComponent(IComponent component) {
        addRenderableOnly((graphics, mouseX, mouseY, partialTick) ->
                component.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, width, height));
    }

    @Override
    public void addWidget(IWidget widget) {
        addRenderableWidget(widget);
    }
}

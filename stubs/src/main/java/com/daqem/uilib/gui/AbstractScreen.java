// Stand-in for uilib's AbstractScreen: a Minecraft screen that draws uilib components and widgets and routes input to the widgets.
package com.daqem.uilib.gui;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.screen.IScreen;
import com.daqem.uilib.api.widget.IWidget;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Components and widgets join the screen's own renderables, so they are drawn in the order they
 * were added and dropped when the screen is initialised or rebuilt; widgets are also children and
 * so get clicks, drags, releases, keys, typed characters and the wheel.
 */
public abstract class AbstractScreen extends Screen implements IScreen {
    protected AbstractScreen(Component title) {
        super(title);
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

// Stand-in for uilib's ButtonWidget: a Minecraft button that can sit in a uilib screen or component.
package com.daqem.uilib.gui.widget;

import com.daqem.uilib.api.widget.IWidget;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ButtonWidget extends Button implements IWidget {
    public ButtonWidget(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }
}

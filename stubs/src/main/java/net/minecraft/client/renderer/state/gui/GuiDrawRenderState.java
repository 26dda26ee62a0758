// Stand-in for Minecraft's text, sprite, fill and tooltip render states: a recorded draw with its label.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jspecify.annotations.Nullable;

/**
 * @param kind   "text", "sprite", "fill" or "tooltip"
 * @param detail the text, sprite id or tooltip lines
 */
public record GuiDrawRenderState(String kind, String detail, int color, ScreenRectangle bounds,
                                 @Nullable ScreenRectangle scissorArea) implements GuiElementRenderState {
    @Override
    public String describe() {
        return String.format("%s %s at %d,%d %dx%d #%08X", kind, detail, bounds.left(), bounds.top(),
                bounds.width(), bounds.height(), color);
    }
}
